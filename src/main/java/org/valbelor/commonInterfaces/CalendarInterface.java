/*
 * Callbacks an implementer receives to share a given collection or to add it to the play queue.
 */
package org.valbelor.commonInterfaces;

import org.valbelor.models.responseModels.homeModels.collection.Collection;

public interface CalendarInterface {
    void onCollectionShare(Collection collectionObj);
    void onCollectionAddToQueue(Collection collectionObj);
}
