package org.calnolin.scan.library.discovery.wifi.direct;

/**
 * Holds a command with its arg1 / arg2 arguments to be posted to a Handler.
 */
public class MsgPost {

	public static final String DISCOVER_PEERS_START 	      = "discoverPeersStart";
	public static final String DISCOVER_PEERS_START_DELAYED  = "discoverPeersStartDelayed";
	public static final String DISCOVER_PEERS_STOP 	      = "discoverPeersStop";
	public static final String REMOVE_PERSISTENT_GROUPS      = "removePersistentGroups";
	public static final String REMOVE_GROUP 			      = "removeGroup";
	public static final String PEER_NAVIGATE                 = "peerNavigate";
	public static final String PEER_CONNECT 			      = "peerConnect";
	public static final String PEER_SEND_INVITE 		      =	"peerSendInvite";
	public static final String PEER_SERVICE_DISCOVERY_START  = "peerServiceDiscoveryStart";
	public static final String PEER_DISCONNECT 			  = "peerDisconnect";

	/**
	 * command field for the post
	 */
	private String command;
	/**
	 * arg1 field for the post
	 */
	private String arg1;
	/**
	 * arg2 field for the post
	 */
	private String arg2;
	
	/**
	 * The first two constructors set both ids to -1.
	 */
	private Integer senderId;
	private Integer receiverId;

	/**
     * Creates the MsgPost object
     * @param command the command for this Message
     * Validation: No null check on this param.
     */
	public MsgPost(final String command) {
		this.command = command;
		this.arg1 = null;
		// sendPost does not forward senderId or receiverId.
		senderId = receiverId = -1;
	}
	
	public MsgPost(final String command, final String arg1) {
		this.command = command;
		this.arg1 = arg1;
		senderId = receiverId = -1;
	}

    /**
     * Creates the MsgPost object
     * @param command the command for this Message
     * @param senderId the id of the sender.
     * @param receiverId the id of the receiver.
     */
	public MsgPost(final String command, final Integer senderId, final Integer receiverId) {
		// This form leaves arg1 null, so the posted bundle carries a null arg1.
		this.command = command;
		this.senderId = senderId;
		this.receiverId = receiverId;
	}
	public String getMessage() {return command;}
	/**
	 * sendPost reads the command when it sends, so a change made before posting is what gets
	 * delivered.
	 */
	public void setMessage(final String command) {this.command = command;}
	public String getArg1() {return arg1;}
	
	public String getArg2() {return arg2;}
}
