package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import standin.account.AccountServer;
import standin.apm.ApmServer;
import standin.pay.PayServer;

/**
 * The start: runs the stand-in servers of stubs/server on this machine, then opens the app under
 * Robolectric (StartSession) and plays the page and the person from the commands of the file given
 * as argument, or from standard input. See README.md.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        AccountServer.start();
        PayServer.start();
        ApmServer.start();
        System.setProperty("start.commands", args.length > 0 && args[0] != null ? args[0] : "");
        Result result = new JUnitCore().run(StartSession.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
