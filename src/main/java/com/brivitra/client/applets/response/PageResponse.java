/*
 * Stores a Page under the "page" key of the inherited data map rather than in a field of its own,
 * so the page is serialized inside data.
 */
package com.brivitra.client.applets.response;

import com.brivitra.client.applets.request.Page;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class PageResponse extends Response{

    public void setPage(Page page){
        putData("page",page);
    }

    @JsonIgnore
    public Page getPage(){
        return (Page)getData("page");
    }

}
