package com.zebra.rfid.rfidmanager.RfidCsp;

import java.util.ArrayList;

public class ParamValidator {

    ArrayList allowedNames = new ArrayList();
    public ParamValidator(String [] names) {
        for (int i = 0 ; i < names.length; i++)
            allowedNames.add(names[i]);
    }

    /**
     * Stops at the first unknown name and marks only that one. Names must match exactly, since no
     * trimming happens here. An empty array passes.
     */
    public int validate(String params[]) {
        for (int i = 0; i < params.length; i++) {
            if (!allowedNames.contains(params[i])) {
                // The request is answered with the unknown parm marked, as a wrong value is.
                ParamHandler.markParm(params[i], "Unknown parm");
                return -1;
            }
        }
        return 0;
    }
}
