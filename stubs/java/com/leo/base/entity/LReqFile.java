// Stand-in for the com.leo.base app framework (not served anywhere): a file sent with a request.
package com.leo.base.entity;

import java.io.File;

public class LReqFile {

    private final String name;
    private final File file;
    private final LReqFileType type;

    public LReqFile(String name, File file, LReqFileType type) {
        this.name = name;
        this.file = file;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public LReqFileType getType() {
        return type;
    }
}
