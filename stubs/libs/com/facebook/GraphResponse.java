// Stand-in for the Facebook SDK's GraphResponse: the reply of a Graph request, here always an
// error (there is no Graph service to ask).
package com.facebook;

public class GraphResponse {
    private final FacebookException mError;

    GraphResponse(FacebookException error) {
        mError = error;
    }
}
