package backend.gppmon.test;

import backend.gppmon.handler.RTMProvider;
import backend.gppmon.handler.RTMProviderImpl;

/**
 * This is a sample client which logs in with a user name and password,
 * and uses a simple message handler to process the messages.
 */
public class MessageClient {

    /**
     * Sample entry point; every failure, including a failed login, is only printed, so the process
     * never reports an error status.
     */
    public static void main (String args[]) 
    {
        try {
            SimpleMessageHandler smh = new SimpleMessageHandler();
            RTMProvider rtmInst = RTMProviderImpl.getInstance();             
            // The handler is registered before login so no subscription callback can arrive
            // without one.
            rtmInst.setMessageHandler(smh);
            rtmInst.setLogLevel(RTMProvider.LOG_DEBUG);
            // this sets the centralm server Context URL so that authentication can be done properly
            rtmInst.setLoginURL("http://localhost:8090/centralm/rtm/auth");
            // the user name is given in alias@applicationName format
            rtmInst.login("testuser@GPPTEST", "<password>");
        }
        catch (Exception ex) {
            // Failures are printed and swallowed, not rethrown.
            ex.printStackTrace();
        }
    }
}
