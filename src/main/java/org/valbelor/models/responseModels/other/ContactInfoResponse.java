package org.valbelor.models.responseModels.other;

import org.valbelor.models.responseModels.staticPages.LegalInfoResponse;

/**
 * Same shape as LegalInfoResponse: an HTML "desc".
 */
public class ContactInfoResponse extends LegalInfoResponse {
}
