package org.valbelor.models.responseModels.homeModels.collection;

/**
 * Detail of one collection group, under "data" of CollectionGroupDetailMainResponse. It has the
 * shape of AdminCollection, so it adds nothing.
 */
public class CollectionGroupDetailResponse extends AdminCollection {
}
