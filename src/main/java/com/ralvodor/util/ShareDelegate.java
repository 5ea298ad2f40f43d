package com.ralvodor.util;

import com.ralvodor.sharelibrary.manager.ShareLibraryManager;

/** The app's share handler for the shared library. */
public class ShareDelegate implements ShareLibraryManager.ShareHandler {
}
