package org.valbelor.models.responseModels.other;

import org.valbelor.models.responseModels.BaseApiResponse;

/**
 * Adds nothing to BaseApiResponse.
 */
public class FeedbackApiResponse extends BaseApiResponse {
}
