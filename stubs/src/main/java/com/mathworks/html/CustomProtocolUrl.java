// Stand-in for the maker's browser library: an address of a protocol of the program's own, such as
// "matlab:command", split into the protocol and the command after the colon.
package com.mathworks.html;

public class CustomProtocolUrl extends Url {
    private final String fProtocol;
    private final String fCommand;

    public CustomProtocolUrl(String protocol, String command) {
        super(protocol + ":" + command);
        fProtocol = protocol;
        fCommand = command;
    }

    @Override
    public UrlType getType() {
        return UrlType.CUSTOM_PROTOCOL;
    }

    @Override
    public String getProtocol() {
        return fProtocol;
    }

    public String getCommand() {
        return fCommand;
    }
}
