package com.cynovio.android.crash.ndk;

import android.content.Context;

import java.io.File;

class NativePaths {
    interface AppPaths {
        File getBaseDir();
    }

    /** The app's files directory as the base of the dump directory. */
    static class DumpDirectoryFactory implements AppPaths {
        private final Context context;

        DumpDirectoryFactory(Context context) {
            this.context = context;
        }

        @Override
        public File getBaseDir() {
            return context.getFilesDir();
        }
    }
}
