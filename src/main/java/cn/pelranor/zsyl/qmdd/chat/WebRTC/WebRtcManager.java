/*
 * Runs one-to-one WebRTC audio and video calls, with all signaling carried as chat messages.
 * Incoming signaling JSON goes through dispatchCommand to a handler chosen by its "type". The
 * handler then creates an offer or an answer, applies a remote description, or adds an ICE
 * candidate on a Peer, which owns a PeerConnection and observes it. Local SDP and ICE candidates
 * are sent with ChatActivity.chatMsgSend, using the session fields from setSessionInfo. Candidates
 * gathered before any remote description is applied wait in pendingCandidates and are sent later.
 * dispose releases the native objects.
 */
package cn.pelranor.zsyl.qmdd.chat.WebRTC;

import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import android.content.Context;
import android.media.AudioManager;

import app.api.JsonBeanUtil;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import chatcore.ChatRouter;
import video.VideoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class WebRtcManager {
	/**
	 * Passed unchanged to every chatMsgSend call; setSessionInfo sets all four together.
	 */
	public int mode, userId, targetId, seq;
	/**
	 * Holds the id of the sent message only when the local SDP is an offer, so sending an answer
	 * leaves it unchanged.
	 */
	public String offerMsgId;
	private static final String TAG = "cn.pelranor.zsyl.qmdd.chat.WebRTC.a";

	public Context context;
	private RtcListener listener;
	private PeerConnectionFactory factory;
	/**
	 * Maps peer id to Peer; createPeer adds entries, while removePeer and dispose take them out.
	 */
	private HashMap peers = new HashMap();
	private LinkedList iceServers = new LinkedList();
	/**
	 * The constructor swaps this list for the caller's list, so the dispose call that clears it
	 * also clears the caller's list.
	 */
	public ArrayList pendingMessages = new ArrayList();
	private MediaConstraints peerConstraints = new MediaConstraints();
	private MediaStream localStream;
	private VideoConfig config;
	private VideoSource videoSource;
	/**
	 * Maps signaling type to its handler: "init" makes an offer, "offer" makes an answer, "answer"
	 * applies the remote SDP and "candidate" adds an ICE candidate.
	 */
	private HashMap commands = new HashMap();
	/**
	 * Maps peer id to an ArrayList of candidate JSON objects gathered while remoteDescriptionSet
	 * is still false.
	 */
	private HashMap pendingCandidates = new HashMap();
	/**
	 * Maps each returned message id to the JSON text sent under it, for offers, answers and
	 * candidates alike.
	 */
	public HashMap sentMessages = new HashMap();
	/**
	 * One flag for all peers. It turns true when the first remote SDP is applied and is never
	 * reset.
	 */
	private boolean remoteDescriptionSet = false;
	private boolean disposed = false;
	/**
	 * Connections closed by removePeer stay here until dispose releases them.
	 */
	private ArrayList closedConnections = new ArrayList();
	public String sessionKey;

	/**
	 * The host's callbacks. The same object is also passed to initializeAndroidGlobals as its
	 * context argument.
	 */
	public interface RtcListener {
		void onLocalStream(MediaStream localStream);

		void onRemoteStream(MediaStream remoteStream, String sendId);

		void onPeerRemoved(final String sendId);

		boolean hasPeer(final String sendId);

		boolean sendSignal(final int userId, final String dstId, final String message);

		void onStatus(final String msgId, final String state);

		void onConnectionState(final String state);

		AudioManager getAudioManager();
	}

	/**
	 * Registers the four handlers and sets up the factory, with hardware video acceleration bound
	 * to the render EGL context. It uses a single ICE server from a string resource. Every offer
	 * and answer asks to receive audio and video, with DTLS-SRTP key agreement.
	 */
	public WebRtcManager(Context context, RtcListener listener, String stunServer, VideoConfig config, EglBase.Context renderEGLContext, ArrayList pendingMessages) {
		this.context = context;
		this.listener = listener;
		this.config = config;
		this.pendingMessages = pendingMessages;
		this.commands.put( "init", new CreateOfferCommand() );
		this.commands.put( "offer", new CreateAnswerCommand() );
		this.commands.put( "answer", new SetRemoteSdpCommand() );
		this.commands.put( "candidate", new AddIceCandidateCommand() );
		// Global initialization must happen before the factory below is created. Both audio and
		// video are enabled, and codec hardware acceleration follows the config.
		PeerConnectionFactory.initializeAndroidGlobals( listener, true, true, config.hwCodecAcceleration );
		this.factory = new PeerConnectionFactory();
		this.factory.setVideoHwAccelerationOptions( renderEGLContext );

		this.iceServers.add( new PeerConnection.IceServer( context.getString( R.string.ice_service_google ) ) );

		this.peerConstraints.mandatory.add( new MediaConstraints.KeyValuePair( "OfferToReceiveAudio", "true" ) );
		this.peerConstraints.mandatory.add( new MediaConstraints.KeyValuePair( "OfferToReceiveVideo", "true" ) );
		this.peerConstraints.optional.add( new MediaConstraints.KeyValuePair( "DtlsSrtpKeyAgreement", "true" ) );
	}

	/**
	 * The Peer constructor creates the connection and attaches the local stream before the map
	 * entry exists. Callers check the map first, because a second call with the same id would
	 * replace the entry.
	 */
	private Peer createPeer(String id) {
		Peer peer = new Peer( id );
		peers.put( id, peer );
		return peer;
	}

	private VideoCapturer createVideoCapturer() {
		return VideoCapturerAndroid.create( CameraEnumerationAndroid.getNameOfFrontFacingDevice(), null );
	}

	/**
	 * Does nothing for an unknown id. The listener hears of the removal before the connection
	 * closes. The connection is closed but not disposed, and dispose handles that later.
	 */
	private void removePeer(String id) {
		Peer peer = (Peer) peers.get( id );
		if( peer == null ) return;
		listener.onPeerRemoved( peer.peerId );
		peer.pc.close();
		closedConnections.add( peer.pc );
		peers.remove( peer.peerId );
	}

	/**
	 * disposed is set first, so any candidate arriving during or after teardown is ignored. Open
	 * connections go first, then closed ones, then the video source, then the factory that created
	 * them all. Clearing commands makes later dispatchCommand calls do nothing.
	 */
	public void dispose() {
		Set set = peers.keySet();
		disposed = true;
		// iterate over a copy, entries are removed from the map inside the loop
		Iterator iterator = new ArrayList( set ).iterator();
		while( iterator.hasNext() ) {
			Peer peer = (Peer) peers.remove( iterator.next() );
			if( peer != null ) peer.pc.dispose();
		}
		for( int i = 0; i < closedConnections.size(); i++ ) ((PeerConnection) closedConnections.get( i )).dispose();
		closedConnections.clear();
		if( videoSource != null ) {
			videoSource.stop();
			videoSource.dispose();
		}
		if( factory != null ) factory.dispose();
		iceServers.clear();
		pendingMessages.clear();
		commands.clear();
		pendingCandidates.clear();
		sentMessages.clear();
	}

	public void stopVideo() {
		if( videoSource != null ) videoSource.stop();
	}

	public void restartVideo() {
		if( videoSource != null ) videoSource.restart();
	}

	/**
	 * Unknown types are logged and then dropped. So is every type once dispose has cleared the
	 * table. For example, type "offer" runs CreateAnswerCommand for that id.
	 */
	public void dispatchCommand(String id, String type, JSONObject json) throws JSONException {
		AppState.logEvent( TAG + id, type + " offer_json sendMessage=" + (json == null ? "null" : json.toString()) );
		SignalCommand cmd = (SignalCommand) this.commands.get( type );
		if( cmd == null ) return;

		cmd.execute( id, json );
	}

	/**
	 * The video track is built only when videoCallEnabled is set, and the audio track is always
	 * added. With a 640x480 config at 30 fps the limits become maxWidth "640", maxHeight "480" and
	 * maxFrameRate "30", using the front camera.
	 */
	public void createLocalStream() {
		localStream = factory.createLocalMediaStream( "ARDAMS" );
		if( this.config.videoCallEnabled ) {
			MediaConstraints videoConstraints = new MediaConstraints();
			videoConstraints.mandatory.add( new MediaConstraints.KeyValuePair( "maxAspectRatio", "4:3" ) );
			videoConstraints.mandatory.add( new MediaConstraints.KeyValuePair( "maxHeight", Integer.toString( this.config.videoHeight ) ) );
			videoConstraints.mandatory.add( new MediaConstraints.KeyValuePair( "maxWidth", Integer.toString( this.config.videoWidth ) ) );
			videoConstraints.mandatory.add( new MediaConstraints.KeyValuePair( "maxFrameRate", Integer.toString( this.config.videoFps ) ) );
			videoSource = factory.createVideoSource( createVideoCapturer(), videoConstraints );
			VideoTrack videoTrack = this.factory.createVideoTrack( "ARDAMSv0", videoSource );
			this.localStream.addTrack( videoTrack );
		}
		MediaConstraints audioConstraints = new MediaConstraints();
		AudioSource audioSource = factory.createAudioSource( audioConstraints );
		AudioTrack audioTrack = factory.createAudioTrack( "ARDAMSa0", audioSource );
		this.localStream.addTrack( audioTrack );
		this.listener.onLocalStream( this.localStream );
	}

	public void setSessionInfo(String sessionKey, int mode, int userId, int targetId, int seq) {
		this.sessionKey = sessionKey;
		this.mode = mode;
		this.userId = userId;
		this.targetId = targetId;
		this.seq = seq;
	}

	/**
	 * The id is not used, and each call builds a fresh stream that replaces localStream.
	 */
	public void ensureLocalStream(String id) {
		createLocalStream();
	}

	/**
	 * Acts as both the SDP callback and the connection observer for one remote id, so every result
	 * is handled with that id in hand.
	 */
	private class Peer implements SdpObserver, PeerConnection.Observer {
		private PeerConnection pc;
		private String peerId;

		public Peer(String id) {
			AppState.logEvent( TAG, "new Peer: " + id );
			pc = factory.createPeerConnection( iceServers, peerConstraints, this );
			peerId = id;

			// The local stream is created lazily by the first peer and then shared. It is added
			// before any offer or answer, so the local tracks are part of the SDP.
			if( localStream == null ) ensureLocalStream( id );
			if( localStream != null ) pc.addStream( localStream );

			listener.onConnectionState( "CONNECTING" );
		}

		// Implement SdpObserver.
		public void onSetFailure(final String error) {
			AppState.logEvent( TAG, this.peerId + " onSetFailure " + error );
		}

		public void onSetSuccess() {
			AppState.logEvent( TAG, this.peerId + " onSetSuccess " );
		}

		/**
		 * Applies the SDP as the local description, then sends it with sessionKey as msg_id (null
		 * becomes an empty string). Any queued candidates for this peer are sent next. Finally,
		 * every message in pendingMessages is replayed to this peer through dispatchCommand, after
		 * its "now_msg_id" row is tagged with sessionKey.
		 */
		public void onCreateSuccess(final SessionDescription sdp) {
			try {
				JSONObject json = new JSONObject();
				json.put( "type", sdp.type.canonicalForm() );
				json.put( "sdp", sdp.description );
				json.put( "msg_id", FormatUtils.nullToEmpty( sessionKey ) );
				AppState.logEvent( TAG, this.peerId + " onCreateSuccess " + json.toString() );
				this.pc.setLocalDescription( this, sdp );
				
				String msgId = ChatActivity.chatMsgSend(userId, seq, targetId, json.toString(), -1, "", mode, AppState.userId);
				if( sdp.type.canonicalForm().equals( "offer" ) ) offerMsgId = msgId;
				sentMessages.put( msgId, json.toString() );

				// For the offering side, remoteDescriptionSet is usually still false here, so the
				// queue may stay empty until the answer arrives.
				if( pendingCandidates.get( this.peerId ) != null ) {
					ArrayList candidates = (ArrayList) pendingCandidates.get( this.peerId );
					for( Iterator iterator = candidates.iterator(); iterator.hasNext(); ) {
						JSONObject candidate = (JSONObject) iterator.next();
						candidate.put( "msg_id", FormatUtils.nullToEmpty( sessionKey ) );
						msgId = ChatActivity.chatMsgSend(userId, seq, targetId, candidate.toString(), -1, "", mode, AppState.userId);
						sentMessages.put( msgId, candidate.toString() );
					}
					pendingCandidates.remove( this.peerId );
				}
				// Walking from the end lets remove(i) leave the indices not yet visited in place.
				// It also replays messages last to first: a list [a, b, c] is handled as c, b, a.
				for( int i = pendingMessages.size() - 1; i >= 0; i-- ) {
					JSONObject jo = JsonBeanUtil.parseJsonObject( (String) pendingMessages.remove( i ) );
					ChatDao.updateChatExtra( JsonBeanUtil.getString( jo, "now_msg_id" ), sessionKey );
					dispatchCommand( this.peerId, JsonBeanUtil.getString( jo, "type" ), jo );
				}
			} catch( JSONException e ) {
				e.printStackTrace();
			}
		}

		public void onCreateFailure(final String error) {
			AppState.logEvent( TAG, this.peerId + " onCreateFailure " + error );
		}

		// Implement PeerConnection.Observer.
		public void onIceCandidate(final IceCandidate candidate) {
			try {
				JSONObject json = new JSONObject();
				json.put( "label", candidate.sdpMLineIndex );
				json.put( "id", candidate.sdpMid );
				json.put( "candidate", candidate.sdp );
				json.put( "type", "candidate" );
				json.put( "gfid", AppState.userId );
				json.put( "msg_id", FormatUtils.nullToEmpty( sessionKey ) );
				AppState.logEvent( TAG, this.peerId + " onIceCandidate " + json.toString() );

				// Until any remote SDP has been applied, candidates are queued per peer rather
				// than sent.
				if( !remoteDescriptionSet ) {
					if( pendingCandidates.get( this.peerId ) == null ) pendingCandidates.put( this.peerId, new ArrayList() );
					((ArrayList) pendingCandidates.get( this.peerId )).add( json );
				} else {
					String msgId = ChatActivity.chatMsgSend(userId, seq, targetId, json.toString(), -1, "", mode, AppState.userId);
					sentMessages.put( msgId, json.toString() );

				}
			} catch( JSONException e ) {
				e.printStackTrace();
			}
		}

		public void onSignalingChange(PeerConnection.SignalingState newState) {
			AppState.logEvent( TAG, this.peerId + " onSignalingChange " );
		}

		/**
		 * Only DISCONNECTED tears the peer down. The other states are only logged.
		 */
		public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
			AppState.logEvent( TAG, this.peerId + " onIceConnectionChange " );
			if( newState == PeerConnection.IceConnectionState.DISCONNECTED ) {
				removePeer( this.peerId );
				listener.onConnectionState( "DISCONNECTED" );
			}
		}

		public void onIceConnectionReceivingChange(boolean receiving) {
		}

		@Override
		public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
			AppState.logEvent( TAG, this.peerId + " onIceGatheringChange " );
		}

		public void onAddStream(final MediaStream stream) {
			AppState.logEvent( TAG, "onAddStream " + stream.label() );
			listener.onRemoteStream( stream, this.peerId );
		}

		/**
		 * Losing the remote stream removes the whole peer and closes its connection.
		 */
		public void onRemoveStream(final MediaStream stream) {
			AppState.logEvent( TAG, "onRemoveStream " + stream.label() );
			removePeer( this.peerId );
		}

		public void onDataChannel(final DataChannel dc) {
			AppState.logEvent( TAG, this.peerId + " onDataChannel " );
		}

		public void onRenegotiationNeeded() {
			AppState.logEvent( TAG, this.peerId + " onRenegotiationNeeded " );
		}

	}

	private interface SignalCommand {
		void execute(String id, JSONObject json) throws JSONException;
	}

	/**
	 * The JSON is only logged. The offer arrives later in onCreateSuccess, which sends it.
	 */
	private class CreateOfferCommand implements SignalCommand {
		public void execute(String id, JSONObject json) {
			AppState.logEvent( TAG, id + " CreateOfferCommand " + (json == null ? "null" : json.toString()) );

			Peer peer = (Peer) peers.get( id );
			if( peer == null ) peer = createPeer( id );
			peer.pc.createOffer( peer, peerConstraints );
		}
	}

	/**
	 * The JSON needs "type" and "sdp", and getString throws JSONException if either is missing.
	 * The remote offer is applied before the answer is created. The answer is then sent from
	 * onCreateSuccess, which also flushes queued candidates.
	 */
	private class CreateAnswerCommand implements SignalCommand {
		public void execute(String id, JSONObject json) throws JSONException {
			AppState.logEvent( TAG, id + " CreateAnswerCommand " + (json == null ? "null" : json.toString()) );

			Peer peer = (Peer) peers.get( id );
			if( peer == null ) peer = createPeer( id );

			SessionDescription sdp = new SessionDescription( SessionDescription.Type.fromCanonicalForm( json.getString( "type" ) ), json.getString( "sdp" ) );
			peer.pc.setRemoteDescription( peer, sdp );
			remoteDescriptionSet = true;
			peer.pc.createAnswer( peer, peerConstraints );

		}
	}

	/**
	 * An answer for a peer that has no entry is ignored. Candidates are flushed here because the
	 * offer's onCreateSuccess usually ran while the flag was still false.
	 */
	private class SetRemoteSdpCommand implements SignalCommand {
		public void execute(String id, JSONObject json) throws JSONException {
			AppState.logEvent( TAG, id + " SetRemoteSDPCommand " + (json == null ? "null" : json.toString()) );

			Peer peer = (Peer) peers.get( id );
			if( peer == null ) return;
			SessionDescription sdp = new SessionDescription( SessionDescription.Type.fromCanonicalForm( json.getString( "type" ) ), json.getString( "sdp" ) );
			peer.pc.setRemoteDescription( peer, sdp );
			remoteDescriptionSet = true;
			if( pendingCandidates.get( id ) != null ) {
				ArrayList candidates = (ArrayList) pendingCandidates.get( id );
				for( Iterator iterator = candidates.iterator(); iterator.hasNext(); ) {
					JSONObject candidate = (JSONObject) iterator.next();
					candidate.put( "msg_id", FormatUtils.nullToEmpty( sessionKey ) );
					String msgId = ChatActivity.chatMsgSend(userId, seq, targetId, candidate.toString(), -1, "", mode, AppState.userId);
					sentMessages.put( msgId, candidate.toString() );
				}
				pendingCandidates.remove( id );
			}
		}
	}

	/**
	 * A candidate is dropped, not queued, after dispose, for an unknown peer, or before that
	 * connection has a remote description. The JSON fields id, label and candidate become sdpMid,
	 * sdpMLineIndex and sdp.
	 */
	private class AddIceCandidateCommand implements SignalCommand {
		public void execute(String id, JSONObject json) throws JSONException {
			AppState.logEvent( TAG, id + " AddIceCandidateCommand " + (json == null ? "null" : json.toString()) );
			if( disposed ) return;
			Peer peer = (Peer) peers.get( id );
			if( peer != null && peer.pc.getRemoteDescription() != null ) {
				IceCandidate candidate = new IceCandidate( json.getString( "id" ), json.getInt( "label" ), json.getString( "candidate" ) );
				peer.pc.addIceCandidate( candidate );
			}
		}
	}
}
