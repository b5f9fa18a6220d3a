// Stand-in for the host app framework's module description: what the host knows of a module it starts.
package com.dingdone.commons.config;

import java.io.Serializable;

/**
 * A module of the app: its id (e.g. "community", which names its settings file) and title.
 */
public class DDModule implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String title;

    public DDModule(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
