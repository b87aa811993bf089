/* Stand-in for the native library libgcloud.so that the game activity loads at start: nothing of it is called from Java. */
