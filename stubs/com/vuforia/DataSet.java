package com.vuforia;

import java.io.File;

/** Stand-in for a Vuforia device target database: it loads when its XML file is there. */
public class DataSet {

    public boolean load(String path, int storageType) {
        return new File(path).isFile();
    }
}
