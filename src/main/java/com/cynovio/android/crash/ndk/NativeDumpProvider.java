/*
 * Gives the directory where native crash dumps are kept, as a File.
 */
package com.cynovio.android.crash.ndk;

import java.io.File;

interface NativeDumpProvider {
    File getDumpDir();
}
