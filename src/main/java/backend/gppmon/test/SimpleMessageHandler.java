/*
 * Sends a single data request through the shared provider instance once the "RESPONSE" channel
 * subscription is reported, and prints a line for each response it receives.
 */
package backend.gppmon.test;

import backend.gppmon.handler.MessageHandlerImpl;
import backend.gppmon.handler.RTMProvider;
import backend.gppmon.handler.RTMProviderImpl;
import backend.gppmon.handler.RTMRequestMessage;
import backend.gppmon.handler.RTMResponseMessage;

/**
 * this message handler initiates requests via the requestData method of the RTM Provider
 */
public class SimpleMessageHandler extends MessageHandlerImpl {

    @Override
    public void subscribed(String channel) 
    {
        // Only the "RESPONSE" channel triggers a request; a null channel throws
        // NullPointerException here, outside the try.
        if (channel.equals("RESPONSE")) {
            try {
                RTMProvider rtmInst = RTMProviderImpl.getInstance();
                RTMRequestMessage request = new  RTMRequestMessage();
                request.setMsgCode(2001);
                request.setRequestFilter("***");
                request.setUserName("sdfs");
                // Any exception from building or sending the request is printed rather than thrown
                // to the caller.
                rtmInst.requestData(request);
                System.out.println("request sent");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleResponse(RTMResponseMessage rsp, String app) 
    {
        // The response and application name are not read.
        System.out.println("response received");
    }
}
