/*
 * Single callback invoked with the collection to be edited.
 */
package org.valbelor.commonInterfaces;

import org.valbelor.models.responseModels.homeModels.collection.Collection;

public interface CollectionEditInterface {
    void onCollectionEdit(Collection collection);
}
