// Stand-in for kosalgeek's GenAsync library, which no registry here serves: the callback that
// receives a request's response body.
package com.kosalgeek.genasync12;

public interface AsyncResponse {
    void processFinish(String output);
}
