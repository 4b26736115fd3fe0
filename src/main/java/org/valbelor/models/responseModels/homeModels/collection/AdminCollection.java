/*
 * Groups collections under one name. It keeps the cards that were sent and, separately, the
 * server's total count. CollectionGroupDetailResponse inherits this shape unchanged.
 */
package org.valbelor.models.responseModels.homeModels.collection;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A named group of collections.
 */
public class AdminCollection {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * May hold fewer cards than noOfCollection. Starts empty, so a missing key gives an empty
     * list.
     */
    @SerializedName("collections")
    private ArrayList<Collection> collections = new ArrayList<>();

    /**
     * Total number of collections in the group; "view all" shows from 6.
     */
    @SerializedName("noOfCollection")
    private int noOfCollection;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list; a caller that adds or removes cards changes this group directly.
     */
    public ArrayList<Collection> getCollections() {
        return collections;
    }

    public void setCollections(ArrayList<Collection> collections) {
        this.collections = collections;
    }

    public int getNoOfCollection() {
        return noOfCollection;
    }

    public void setNoOfCollection(int noOfCollection) {
        this.noOfCollection = noOfCollection;
    }
}
