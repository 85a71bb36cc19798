/*
 * Holds the fields shared by albums, contents and comments, plus a list of resources kept in the
 * order they were added; lookup by type returns the earliest added match.
 */
package com.sonyericsson.webalbum.model;

import java.util.Vector;

/**
 * An entry of a web album service, with its resources.
 */
public class Entry {

    private String id;

    private long timestamp;

    private String webPageUrl;

    private String editUrl;

    /**
     * May hold several resources of one type, but getResource reaches only the first of them.
     */
    private Vector resources = new Vector();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public void setWebPageUrl(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }

    public String getEditUrl() {
        return editUrl;
    }

    public void setEditUrl(String editUrl) {
        this.editUrl = editUrl;
    }

    public void addResource(Resource resource) {
        resources.addElement(resource);
    }

    /**
     * @param type the resource type
     * @return the first resource of that type, or null
     */
    public Resource getResource(String type) {
        for (int i = 0; i < resources.size(); i++) {
            Resource resource = (Resource) resources.elementAt(i);
            // Calling equals on the argument throws NullPointerException for a null type, while a
            // resource whose own type is null simply never matches.
            if (type.equals(resource.getType())) {
                return resource;
            }
        }
        return null;
    }
}
