/*
 * Adds no fields, so its JSON holds only what BaseApiRequest contributes.
 */
package org.valbelor.models.requestModel;

public class BrowseApiRequestModel extends BaseApiRequest {
}
