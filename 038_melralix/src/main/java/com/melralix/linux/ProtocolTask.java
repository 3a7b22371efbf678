package com.melralix.linux;

/**
 * A request of a protocol that the program registered: the registration, then the
 * program's answer to one request (its start with the content type, its data, its end).
 */
class ProtocolTask extends ControlTask {

	protected int step;

	protected String protocol;

	protected int request;

	protected String contentType;

	protected int status;

	protected byte[] data;

	ProtocolTask(MozillaBrowserCanvas canvas, String protocol) {
		super(canvas);
		this.protocol = protocol;
	}

	ProtocolTask(MozillaBrowserCanvas canvas, int request, String contentType) {
		super(canvas);
		step = 1;
		this.request = request;
		this.contentType = contentType;
	}

	ProtocolTask(MozillaBrowserCanvas canvas, int request, int status) {
		super(canvas);
		step = 2;
		this.request = request;
		this.status = status;
	}

	ProtocolTask(MozillaBrowserCanvas canvas, int request, byte[] data) {
		super(canvas);
		step = 3;
		this.request = request;
		this.data = data;
	}

	public boolean task(TaskContext t) {
		int handle = canvas.getPointer();
		if (handle == 0) {
			return true;
		}
		switch (step) {
		case 0:
			NativeMozillaLibrary.registerProtocol(handle, protocol);
			break;
		case 1:
			NativeMozillaLibrary.protocolOnStart(handle, request, contentType);
			break;
		case 2:
			NativeMozillaLibrary.protocolOnStop(handle, request, status);
			break;
		default:
			NativeMozillaLibrary.protocolOnData(handle, request, data);
			break;
		}
		return false;
	}
}
