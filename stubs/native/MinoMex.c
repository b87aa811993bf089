/* Stand-in for the native library libMinoMex.so that the game activity loads at start: nothing of it is called from Java. */
