/*
 * Holds one queued chat message; ChatSender.enqueue builds it and MqttSendQueue.run reads it to
 * fill the send request.
 */
package app.message;

public class SendTask {
	private String num;
	private int senderGfid;
	private int senderAccount;
	private int receiverGfid;
	private int receiverAccount;
	private int type;
	private String fileType;
	private int soundSecs;
	private int sendGroup;
	private long sendTag;
	private String content;
	private int customerSend;
    /**
     * ChatSender.enqueue stores the message's file type here.
     */
    private String cid;
	
	/**
	 * Argument order differs from field order: cid is seventh and fileType last. As called by
	 * ChatSender.enqueue, num receives the clientId, cid the file type and fileType the
	 * service_id.
	 */
	public SendTask(String num, int senderGfid, int senderAccount, int receiverGfid, int receiverAccount, int type, String cid, int soundSecs, int sendGroup, long sendTag, String content, int customerSend, String fileType) {
		this.num=num;
		this.senderGfid=senderGfid;
		this.senderAccount=senderAccount;
		this.receiverGfid=receiverGfid;
		this.receiverAccount=receiverAccount;
		this.type=type;
		this.cid=cid;
		this.soundSecs=soundSecs;
		this.sendGroup=sendGroup;
		this.sendTag=sendTag;
		this.content=content;
		this.customerSend=customerSend;
		this.fileType=fileType;
	}
	
	public String getNum(){
		return this.num;
	}
	public String getContent(){
		return content;
	}

	public String getCid() {
		return cid;
	}

	public int getCustomerSend(){
		return this.customerSend;
	}
	
	public int getType(){
		return this.type;
	}

    public int getReceiverAccount(){return this.receiverAccount;}

    public int getReceiverGfid(){return this.receiverGfid;}

    public int getSendGroup(){return this.sendGroup;}

	public int getSoundSecs(){
		return this.soundSecs;
	}

	public int getSenderAccount(){
		return this.senderAccount;
	}

	public int getSenderGfid(){
		return this.senderGfid;
	}

	/**
	 * Returns the service_id passed in by ChatSender.enqueue.
	 */
	public String getFileType(){return this.fileType;}
	
	public long getSendTag(){
		return this.sendTag;
	}
}
