package com.mathworks.instwiz;

public interface ChannelUser {

	/**
     * The default value of the buffer size used by all ChannelUser objects.
     */
	static final int DEFAULT_BUFFER_SIZE = 1024*1024;

}
