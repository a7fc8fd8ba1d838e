/*
 * Wraps a Page that starts at page 1 of 10 when none is sent.
 */
package com.brivitra.commons.request;

import com.brivitra.client.applets.request.Page;

import lombok.Data;

@Data
public class PageRequest {

    private Page page = new Page();
}
