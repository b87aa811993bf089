/*
 * A FileProvider subclass with no added behavior of its own.
 */
package com.fenvitix.line;

import androidx.core.content.FileProvider;

public class LineFileProvider extends FileProvider {}
