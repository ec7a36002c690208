package com.ixvirex.sdk.account.task;

import com.ixvirex.sdk.account.TaskListener;

/**
 * Asks the server for an id (uuid) of this installation, under which statistics are reported.
 */
public class DroiGetUuidTask extends AccountTask<String> {

    public DroiGetUuidTask(TaskListener<String> listener) {
        super(listener);
    }

    @Override
    protected String request() {
        return post("account/uuid", form());
    }
}
