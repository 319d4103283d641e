/*
 * Defines a cross-process contract over Android Binder, with three implementations. The stub
 * decodes incoming transactions and calls the concrete service. The proxy encodes calls made by a
 * client. The default class answers every call with null, false, 0 or nothing. A call travels as
 * follows: the proxy writes the interface token and the arguments into a Parcel and sends it with
 * a transaction code. The stub's onTransact checks the token, reads the arguments in the same
 * order and calls the matching method. It then writes a no-exception marker and any result, which
 * the proxy reads back in that order.
 */
package cn.pelranor.zsyl.qmdd.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException because, through the proxy, it is a blocking call into
 * another process that can fail or die. Keeping the method set, the codes and the Parcel layouts
 * identical on both ends is what keeps client and service compatible.
 */
public interface ChatPicInterface extends IInterface{
    /**
     * Crosses the wire as three ints followed by one string, in exactly the parameter order. The
     * stub reads them back in that same order.
     */
    String getChatImg(int fast, int page, int isdown, String path) throws RemoteException;
    /**
     * Binder has no boolean here: the result travels as an int, 1 for true and 0 for false.
     */
    boolean getCarChange() throws RemoteException;
    void setCarChange() throws RemoteException;
    String getCollect_change_id() throws RemoteException;
    void setCollect_change_id() throws RemoteException;
    String getProject() throws RemoteException;
    String getLoginInfo() throws RemoteException;
    String getLoginState() throws RemoteException;
    String getUrlProtect() throws RemoteException;
    String getRealInfo() throws RemoteException;
    String getUrlConfig() throws RemoteException;
    /**
     * The only int-returning reader that sends an argument: the id string goes out, and an int
     * comes back.
     */
    int getDownloadState(String id) throws RemoteException;
    void insertDownloadVideo(String json) throws RemoteException;
    void stopDownloadVideo(String id) throws RemoteException;
    void setAttantionChange(String myuserid, String changeid, int status) throws RemoteException;
    /**
     * The three strings are written in the order index, table, str. The int result is passed back
     * unchanged from the implementation.
     */
    int updateSql(String index,String table,String str) throws RemoteException;
    String getLocalMap() throws RemoteException;
    void sendLiveMsg(int type,String to,String refer,String title,String content) throws RemoteException;
    void adverShow(String adverList) throws RemoteException;
    void sendGameMsg(int type,String to,String refer,String title,String content) throws RemoteException;
    void AliveIm() throws RemoteException;
    /**
     * Sends a string, an int and a string, and receives a single string back.
     */
    String QREncode(String content, int widthPix, String filePath) throws RemoteException;
    void GameRealScoreIm(int matchid,String gameinfo) throws RemoteException;
    String ShareMenu() throws RemoteException;
    void Quit() throws RemoteException;
    void onUniMPEventReceive(String appid,String event,String arg) throws RemoteException;
    void onUniVer(int type) throws RemoteException;
    void onUniUpade(int type,String intent) throws RemoteException;

    /**
     * Server-side base class. A concrete service subclasses it and implements the interface
     * methods. onTransact turns each incoming Parcel into a direct call on those methods. The
     * nested Proxy is the client-side counterpart used when the service lives in another process.
     */
    abstract class Stub extends Binder implements ChatPicInterface{

        /**
         * Interface token written first by every proxy call and checked by the stub. Both sides
         * must use the identical string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "cn.pelranor.zsyl.qmdd.service.ChatPicInterface";

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it. asInterface
         * can then hand back the object itself to callers in the same process, with no
         * marshalling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a ChatPicInterface, generating a proxy
         * if needed.
         */
        public static ChatPicInterface asInterface(IBinder iBinder) {
            // A null binder, for example from a service that is not yet connected, yields null
            // rather than a proxy around nothing.
            if (iBinder == null) {
                return null;
            }
            // The lookup returns a non-null interface only when the binder is a local Stub
            // registered under this exact descriptor by the constructor above.
            IInterface iInterface = iBinder
                    .queryLocalInterface(DESCRIPTOR);
            // Same-process case: the caller gets the real implementation and calls it directly,
            // without going through Parcels or onTransact.
            if (iInterface != null && iInterface instanceof ChatPicInterface) {
                return (ChatPicInterface) iInterface;
            }
            // Cross-process case: every method call on the returned Proxy becomes a synchronous
            // transaction on this binder.
            return new Proxy(iBinder);
        }

        /**
         * Returns true when the code was handled and a reply was written; codes it does not
         * recognise fall through to Binder's own handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // The token is only checked for user call codes. System codes such as
            // INTERFACE_TRANSACTION carry no token, and enforcing one there would make them fail.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            // IBinder.FIRST_CALL_TRANSACTION is 1, so the literal cases 1 to 28 correspond to
            // FIRST_CALL_TRANSACTION + 0 to + 27 in the TRANSACTION_ constants the proxy sends.
            // For example, updateSql sends FIRST_CALL_TRANSACTION + 15, which is 16 and lands in
            // case 16. Renumbering either side alone misroutes calls.
            switch (code) {
                // Answers a descriptor query with DESCRIPTOR and stops, without reaching the
                // shared return at the end.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                // Reads int, int, int, string: the order getChatImg's proxy writes fast, page,
                // isdown, path. Reading in any other order would mix up the values.
                case 1: {
                    int fast = data.readInt();
                    int page = data.readInt();
                    int isdown = data.readInt();
                    String path = data.readString();
                    String str = getChatImg(fast,page, isdown, path);
                    // The no-exception marker must come before the result, because the proxy calls
                    // readException before readString. Swapping them would make the proxy misread
                    // the reply.
                    reply.writeNoException();
                    reply.writeString(str);
                }
                // Each handled case breaks out of the switch and returns true at its end.
                break;
                // The boolean result is sent as 1 or 0. The proxy turns any non-zero int back into
                // true.
                case 2:{
                    boolean chage = getCarChange();
                    reply.writeNoException();
                    reply.writeInt(chage?1:0);
                }break;
                // Void calls with no arguments still write the no-exception marker, so the blocked
                // proxy can complete its readException.
                case 3:{
                    setCarChange();
                    reply.writeNoException();
                }break;
                // Cases 4 and 6 to 11 share one shape: they read nothing beyond the token, call a
                // string getter and write its result, which may be null.
                case 4:{
                    String id = getCollect_change_id();
                    reply.writeNoException();
                    reply.writeString(id);
                }break;
                // Write-only counterpart of case 4. Nothing is read from data except the token
                // already checked.
                case 5:{
                    setCollect_change_id();
                    reply.writeNoException();
                }break;
                case 6:{
                    String id = getProject();
                    reply.writeNoException();
                    reply.writeString(id);
                }break;
                case 7:{
                    String id = getLoginInfo();
                    reply.writeNoException();
                    reply.writeString(id);
                }break;
                case 8:{
                    String id = getLoginState();
                    reply.writeNoException();
                    reply.writeString(id);
                }
                break;
                case 9:{
                    String id = getUrlProtect();
                    reply.writeNoException();
                    reply.writeString(id);
                }
                break;
                case 10:{
                    String id = getRealInfo();
                    reply.writeNoException();
                    reply.writeString(id);
                }
                break;
                case 11:{
                    String id = getUrlConfig();
                    reply.writeNoException();
                    reply.writeString(id);
                }
                break;
                // The only argument is one string, passed as the id to getDownloadState. The int
                // result is written after the marker.
                case 12:{
                    String path = data.readString();
                    int id = getDownloadState(path);
                    reply.writeNoException();
                    reply.writeInt(id);
                }
                break;
                // The JSON text from the proxy arrives as a single string and is handed over
                // unparsed.
                case 13:{
                    String id = data.readString();
                    insertDownloadVideo(id);
                    reply.writeNoException();
                }
                break;
                // Mirrors case 13 with the same single-string layout, but calls stopDownloadVideo.
                case 14:{
                    String id = data.readString();
                    stopDownloadVideo(id);
                    reply.writeNoException();
                }
                break;
                // Layout is string, string, int, matching setAttantionChange's myuserid, changeid,
                // status on the proxy side.
                case 15:{
                    String myuser = data.readString();
                    String change = data.readString();
                    int status = data.readInt();
                    setAttantionChange(myuser,change,status);
                    reply.writeNoException();
                }
                break;
                // Three strings in the order index, table, str. The int result goes back to the
                // caller after the marker.
                case 16:{
                    String index = data.readString();
                    String table = data.readString();
                    String str = data.readString();
                    int ret = updateSql(index,table,str);
                    reply.writeNoException();
                    reply.writeInt(ret);
                }
                break;
                // No arguments. The string from getLocalMap is written back, and null is allowed.
                case 17:{
                    String map= getLocalMap();
                    reply.writeNoException();
                    reply.writeString(map);
                }
                break;
                // Cases 18 and 20 use the same int-plus-four-strings layout (type, to, refer,
                // title, content) but call different methods, so only the code tells them apart.
                case 18:{
                    int type=data.readInt();
                    String to = data.readString();
                    String refer = data.readString();
                    String title = data.readString();
                    String content = data.readString();
                    sendLiveMsg(type,to,refer,title,content);
                    reply.writeNoException();
                }
                break;
                // Code 19 is FIRST_CALL_TRANSACTION + 18, the value the proxy's adverShow sends.
                case 19:{
                    String list = data.readString();
                    adverShow(list);
                    reply.writeNoException();
                }break;
                // Same argument layout as case 18, dispatched to sendGameMsg instead.
                case 20:{
                    int type=data.readInt();
                    String to = data.readString();
                    String refer = data.readString();
                    String title = data.readString();
                    String content = data.readString();
                    sendGameMsg(type,to,refer,title,content);
                    reply.writeNoException();
                }
                break;
                // Argument-free void call. Only the marker is written back.
                case 21:{
                    AliveIm();
                    reply.writeNoException();
                }break;
                // Reads content, widthPix, filePath in that order, then returns the string result
                // of QREncode.
                case 22:{
                    String content = data.readString();
                    int widthPix = data.readInt();
                    String filePath = data.readString();
                    String path = QREncode(content,widthPix,filePath);
                    reply.writeNoException();
                    reply.writeString(path);
                }break;
                // An int match id followed by one string, in the order GameRealScoreIm's proxy
                // writes them.
                case 23:{
                    int matchid= data.readInt();
                    String gameinfo = data.readString();
                    GameRealScoreIm(matchid,gameinfo);
                    reply.writeNoException();
                }
                break;
                // No arguments. The string result of ShareMenu is written back after the marker.
                case 24:{
                    String path = ShareMenu();
                    reply.writeNoException();
                    reply.writeString(path);
                }break;
                // Argument-free void call like case 21. The reply holds only the marker.
                case 25:{
                    Quit();
                    reply.writeNoException();
                }break;
                // Three strings in the order appid, event, arg.
                case 26:{
                    String appid = data.readString();
                    String event = data.readString();
                    String arg = data.readString();
                    onUniMPEventReceive(appid,event,arg);
                    reply.writeNoException();
                }break;
                // Cases 27 and 28 both begin with an int type. Case 28 adds one string, so the two
                // codes must not be swapped.
                case 27:{
                    int type = data.readInt();
                    onUniVer(type);
                    reply.writeNoException();
                }break;
                case 28:{
                    int type = data.readInt();
                    String intent = data.readString();
                    onUniUpade(type,intent);
                    reply.writeNoException();
                }break;
                // Unknown codes, and system codes other than INTERFACE_TRANSACTION, go to Binder's
                // base handling. The trailing return true does not apply to them.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Reached only by the numbered cases, telling Binder that the reply Parcel is
            // complete.
            return true;
        }

        /**
         * The stub is itself the binder, so the service can return it directly from its binding
         * callback.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side marshaller. Every method follows the same sequence: obtain two Parcels,
         * write the token and the arguments, and call transact with the method's code and flag 0.
         * Flag 0 makes it a two-way call that blocks until the reply arrives. The method then
         * rethrows any remote exception, reads the result and recycles both Parcels in finally.
         */
        private static class Proxy implements ChatPicInterface {

            /**
             * The remote binder received by asInterface. Every call goes through it.
             */
            private IBinder binder;

            Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            /**
             * Returns the same token the stub checks. Nothing in this class calls it.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Writes fast, page, isdown and path, then reads one string. The result is whatever
             * the remote returned, including null; the empty-string initial value is replaced once
             * the reply is read.
             */
            @Override
            public String getChatImg(int fast, int page, int isdown, String path) throws RemoteException {
                // Parcels come from a shared pool. The finally block returns both even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String outString = "";
                try {

                    // Has to be the first thing written, because the stub's enforceInterface reads
                    // it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeInt(fast);
                    data.writeInt(page);
                    data.writeInt(isdown);
                    data.writeString(path);

                    // If the remote process has died, transact throws RemoteException. The finally
                    // block still recycles both Parcels.
                    binder.transact(Stub.TRANSACTION_ChatGetImg, data, reply, 0);
                    // Rethrows an exception that the service wrote into the reply. In that case
                    // the result is never read and the method exits through the exception.
                    reply.readException();
                    outString = reply.readString();

                } finally {
                    // After recycling, the Parcels belong to the pool and must not be touched
                    // again.
                    reply.recycle();
                    data.recycle();
                }
                return outString;
            }

            /**
             * Sends only the token and decodes the int reply into a boolean.
             */
            @Override
            public boolean getCarChange() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean id = false;
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    binder.transact(Stub.TRANSACTION_GetCarChange, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true. The stub only ever writes 1 or 0.
                    id = reply.readInt()!=0?true:false;

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return id;
            }

            /**
             * No arguments and no result. The blocking transact still waits for the stub to write
             * its marker.
             */
            @Override
            public void setCarChange() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    binder.transact(Stub.TRANSACTION_SetCarChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Reads the string result, which may be null if the service returned null.
             */
            @Override
            public String getCollect_change_id() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String id = "";
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    binder.transact(Stub.TRANSACTION_GetCollect_change_id, data, reply, 0);
                    reply.readException();
                    id = reply.readString();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return id;
            }

            /**
             * Carries only the token. Whatever state it changes lives in the service process.
             */
            @Override
            public void setCollect_change_id() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    binder.transact(Stub.TRANSACTION_SetCollect_change_id, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This getter and the five that follow send nothing but the token and differ only in
             * transaction code. Each expects one string in the reply.
             */
            @Override
            public String getProject() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String id = "";
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    binder.transact(Stub.TRANSACTION_GetProject, data, reply, 0);
                    reply.readException();
                    id = reply.readString();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return id;
            }

            /**
             * Uses code FIRST_CALL_TRANSACTION + 6, which the stub handles as case 7.
             */
            @Override
            public String getLoginInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String id = "";
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    binder.transact(Stub.TRANSACTION_GetLoginInfo, data, reply, 0);
                    reply.readException();
                    id = reply.readString();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return id;
            }

            /**
             * Uses code FIRST_CALL_TRANSACTION + 7, handled as case 8.
             */
            @Override
            public String getLoginState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String id = "";
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    binder.transact(Stub.TRANSACTION_GetLoginState, data, reply, 0);
                    reply.readException();
                    id = reply.readString();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return id;
            }

            /**
             * Uses code FIRST_CALL_TRANSACTION + 8, handled as case 9.
             */
            @Override
            public String getUrlProtect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String id = "";
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    binder.transact(Stub.TRANSACTION_GetUrlProtect, data, reply, 0);
                    reply.readException();
                    id = reply.readString();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return id;
            }

            /**
             * Uses code FIRST_CALL_TRANSACTION + 9, handled as case 10.
             */
            @Override
            public String getRealInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String id = "";
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    binder.transact(Stub.TRANSACTION_GetRealInfo, data, reply, 0);
                    reply.readException();
                    id = reply.readString();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return id;
            }

            /**
             * Uses code FIRST_CALL_TRANSACTION + 10, handled as case 11.
             */
            @Override
            public String getUrlConfig() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String id = "";
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    binder.transact(Stub.TRANSACTION_GetUrlConfig, data, reply, 0);
                    reply.readException();
                    id = reply.readString();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return id;
            }

            /**
             * Sends one string and reads one int. The reply is read after readException, so the 0
             * initial value is only left in place if the read itself yields it.
             */
            @Override
            public int getDownloadState(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret = 0;
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);

                    binder.transact(Stub.TRANSACTION_GetDownloadState, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * The JSON text is sent unparsed as a single string, and there is no result to read.
             */
            @Override
            public void insertDownloadVideo(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);

                    binder.transact(Stub.TRANSACTION_InsertDownloadVideo, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same layout as insertDownloadVideo with a different code, so the stub calls
             * stopDownloadVideo.
             */
            @Override
            public void stopDownloadVideo(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);

                    binder.transact(Stub.TRANSACTION_StopDownloadVideo, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes string, string, int. The stub reads this layout in case 15 under the code
             * named TRANSACTION_SetAttantionChage.
             */
            @Override
            public void setAttantionChange(String myuserid, String changeid, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(myuserid);
                    data.writeString(changeid);
                    data.writeInt(status);

                    binder.transact(Stub.TRANSACTION_SetAttantionChage, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Declared out of interface order, but the code FIRST_CALL_TRANSACTION + 18 still
             * pairs it with the stub's case 19.
             */
            @Override
            public void adverShow(String list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(list);

                    binder.transact(Stub.TRANSACTION_adverShow, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes index, table, str and reads back the int that updateSql returned in the
             * service.
             */
            @Override
            public int updateSql(String index,String table,String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret = 0;
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(index);
                    data.writeString(table);
                    data.writeString(str);

                    binder.transact(Stub.TRANSACTION_UpdateSql, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Unlike the other string getters, this one starts from null. That makes no difference
             * after a completed call, since the reply's string replaces it.
             */
            @Override
            public String getLocalMap() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String map = null;
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(Stub.TRANSACTION_GetLocalMap, data, reply, 0);
                    reply.readException();

                    map = reply.readString();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return map;
            }

            /**
             * Writes the int type and then four strings, the layout case 18 reads.
             */
            @Override
            public void sendLiveMsg(int type,String to,String refer,String title,String content) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeInt(type);
                    data.writeString(to);
                    data.writeString(refer);
                    data.writeString(title);
                    data.writeString(content);

                    binder.transact(Stub.TRANSACTION_GetSendLiveMsg, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * Identical layout to sendLiveMsg. Only the code FIRST_CALL_TRANSACTION + 19 routes it
             * to sendGameMsg.
             */
            @Override
            public void sendGameMsg(int type,String to,String refer,String title,String content) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeInt(type);
                    data.writeString(to);
                    data.writeString(refer);
                    data.writeString(title);
                    data.writeString(content);

                    binder.transact(Stub.TRANSACTION_GetSendGameMsg, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Token-only void call, handled by case 21.
             */
            @Override
            public void AliveIm() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    binder.transact(Stub.TRANSACTION_GetAliveIm, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes content, widthPix, filePath and reads one string back, which may be null.
             */
            @Override
            public String QREncode(String content, int widthPix, String filePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String path = "";
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(content);
                    data.writeInt(widthPix);
                    data.writeString(filePath);

                    binder.transact(Stub.TRANSACTION_GetQREncode, data, reply, 0);
                    reply.readException();

                    path = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return path;
            }

            /**
             * Writes the int match id and then the string, the order case 23 reads.
             */
            @Override
            public void GameRealScoreIm(int matchid,String gameinfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(matchid);
                    data.writeString(gameinfo);

                    binder.transact(Stub.TRANSACTION_GetGameRealScoreIm, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Token-only request that returns one string from the service.
             */
            @Override
            public String ShareMenu() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String cnt = "";
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(Stub.TRANSACTION_GetShareMenu, data, reply, 0);
                    reply.readException();

                    cnt = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return cnt;
            }

            /**
             * Token-only void call. The proxy still blocks until the stub writes its marker.
             */
            @Override
            public void Quit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    binder.transact(Stub.TRANSACTION_GetQuit, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends three strings, appid, event and arg, in that order.
             */
            @Override
            public void onUniMPEventReceive(String appid,String event,String arg) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appid);
                    data.writeString(event);
                    data.writeString(arg);
                    binder.transact(Stub.TRANSACTION_GetUniMPEventReceive, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * Sends one int, handled as case 27.
             */
            @Override
            public void onUniVer(int type) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);

                    binder.transact(Stub.TRANSACTION_GetUniVer, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * Sends an int and then a string, handled as case 28. This is the highest code in use.
             */
            @Override
            public void onUniUpade(int type,String intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(intent);

                    binder.transact(Stub.TRANSACTION_GetUniUpade, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Code values sent by the proxy. FIRST_CALL_TRANSACTION is 1, so this constant is 1 and
         * the last one is 28. Each value must equal the literal case number in onTransact that
         * expects the same Parcel layout.
         */
        static final int TRANSACTION_ChatGetImg = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_GetCarChange = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_SetCarChange = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_GetCollect_change_id = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_SetCollect_change_id = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_GetProject = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_GetLoginInfo = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_GetLoginState = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_GetUrlProtect = (IBinder.FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_GetRealInfo = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_GetUrlConfig = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_GetDownloadState = (IBinder.FIRST_CALL_TRANSACTION + 11);

        static final int TRANSACTION_InsertDownloadVideo = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_StopDownloadVideo = (IBinder.FIRST_CALL_TRANSACTION + 13);
        /**
         * Value FIRST_CALL_TRANSACTION + 14, which is 15. It is sent by setAttantionChange and
         * decoded by case 15.
         */
        static final int TRANSACTION_SetAttantionChage = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_UpdateSql = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_GetLocalMap = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_GetSendLiveMsg = (IBinder.FIRST_CALL_TRANSACTION + 17);
        /**
         * Value FIRST_CALL_TRANSACTION + 18, which is 19. It matches the stub's adverShow case
         * even though the proxy method is declared out of order.
         */
        static final int TRANSACTION_adverShow = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_GetSendGameMsg = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_GetAliveIm = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_GetQREncode = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_GetGameRealScoreIm = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_GetShareMenu = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_GetQuit = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_GetUniMPEventReceive = (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_GetUniVer = (IBinder.FIRST_CALL_TRANSACTION + 26);
        /**
         * FIRST_CALL_TRANSACTION + 27, which is 28. A new method needs the next value here and a
         * matching case 29 in onTransact.
         */
        static final int TRANSACTION_GetUniUpade = (IBinder.FIRST_CALL_TRANSACTION + 27);

    }

    /**
     * No-op implementation with no binder behind it. Each method returns null, false or 0, or does
     * nothing, and none of them throws.
     */
    class Default implements ChatPicInterface {

        @Override
        public IBinder asBinder() {
            // Having no binder, this instance cannot be passed across processes.
            return null;
        }

        @Override
        public String getChatImg(int fast, int page, int isdown, String path) throws RemoteException {
            // Each String method here returns null, so callers must handle null just as they would
            // for a remote null reply.
            return null;
        }

        @Override
        public boolean getCarChange() throws RemoteException {
            // False, the same value the proxy would produce from a 0 reply.
            return false;
        }

        @Override
        public void setCarChange() throws RemoteException {
        }

        @Override
        public String getCollect_change_id() throws RemoteException {
            return null;
        }

        @Override
        public void setCollect_change_id() throws RemoteException {
        }

        @Override
        public String getProject() throws RemoteException {
            return null;
        }

        @Override
        public String getLoginInfo() throws RemoteException {
            return null;
        }

        @Override
        public String getLoginState() throws RemoteException {
            return null;
        }

        @Override
        public String getUrlProtect() throws RemoteException {
            return null;
        }

        @Override
        public String getRealInfo() throws RemoteException {
            return null;
        }

        @Override
        public String getUrlConfig() throws RemoteException {
            return null;
        }

        @Override
        public int getDownloadState(String id) throws RemoteException {
            // Zero, the same value the proxy starts from before reading a reply.
            return 0;
        }

        @Override
        public void insertDownloadVideo(String json) throws RemoteException {
        }

        @Override
        public void stopDownloadVideo(String id) throws RemoteException {
        }

        @Override
        public void setAttantionChange(String myuserid, String changeid, int status) throws RemoteException {
        }

        @Override
        public int updateSql(String index,String table,String str) throws RemoteException {
            // Zero. Callers cannot tell this apart from a real update that returned 0.
            return 0;
        }

        @Override
        public String getLocalMap() throws RemoteException {
            return null;
        }

        @Override
        public void sendLiveMsg(int type,String to,String refer,String title,String content) throws RemoteException {
        }

        @Override
        public void adverShow(String adverList) throws RemoteException {
        }

        @Override
        public void sendGameMsg(int type,String to,String refer,String title,String content) throws RemoteException {
        }

        @Override
        public void AliveIm() throws RemoteException {
        }

        @Override
        public String QREncode(String content, int widthPix, String filePath) throws RemoteException {
            // Null rather than a path, so callers must check before using the result as a file
            // location.
            return null;
        }

        @Override
        public void GameRealScoreIm(int matchid,String gameinfo) throws RemoteException {
        }

        @Override
        public String ShareMenu() throws RemoteException {
            return null;
        }

        @Override
        public void Quit() throws RemoteException {
        }

        @Override
        public void onUniMPEventReceive(String appid,String event,String arg) throws RemoteException {
        }

        @Override
        public void onUniVer(int type) throws RemoteException {
        }

        @Override
        public void onUniUpade(int type,String intent) throws RemoteException {
        }
    }
}
