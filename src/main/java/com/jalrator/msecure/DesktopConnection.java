/*
 * Runs the device side of a line-based text protocol over a TCP socket to a desktop server: a
 * two-way sync, a connection test, listing stored backups, downloading one backup into the cache
 * file and uploading the cache file as a backup. Each public operation is a do/while state machine
 * that parses "a.b.c.d:port", opens the socket, checks the server's version greeting, sends one
 * request line and then reads or writes data until it reaches NO_ERROR or ERROR. The socket, its
 * reader and writer, the last error text and the first reply line are instance fields shared by
 * all operations, so one instance should run one operation at a time. Most steps first ask
 * DBManager.GetThreadState and return false, or null for the list, as soon as it reports false.
 */
package com.jalrator.msecure;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.ParsemBackupCollection;
import com.jalrator.msecure.db.DBManager;
import com.jalrator.msecure.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DesktopConnection {
	/**
	 * Address text with every space removed by the constructor; each operation parses it again at
	 * its start.
	 */
	private String ipAddressPortStr;
	/**
	 * Text of the last failure, set only through setErrorStr; nothing clears it on success, so it
	 * is meaningful after an operation returns false or null.
	 */
	private String errorString;
	/**
	 * Connection objects written by openSocket and closed by closeSocket; every operation replaces
	 * them, so they belong to whichever operation is running.
	 */
	private Socket socket = null;
	private PrintWriter out = null;
	private BufferedReader in = null;
	private Context mContext;
	/**
	 * First non-empty line written by readToFile; mSecureSync resets it before each read because
	 * readToFile fills it only while it is empty.
	 */
	private String DesktopResponseFirstLine = "";
	public DesktopConnection(Context context, String IpAddressPortStr){
		mContext = context;
		// Removing spaces lets input typed with spaces around the dots or colon parse the same as
		// the compact form.
		ipAddressPortStr = IpAddressPortStr.replace(" ", "");
	}
	
	/* Returns the message of the last error that occurred.
	 */
	public String getErrorString() {
		return errorString;
	}
	/**
	 * Checks the format only: the parsed parts go into throwaway arrays, so no field changes and
	 * no connection is made.
	 */
	public boolean validateIPAddress(){
		byte[] ipAddressBytes= new byte[4];
		int[] port1 = new int[1];
		String[] ipAddress = new String[1];
		return parseIPAddress(ipAddressPortStr, ipAddress, ipAddressBytes, port1);
	}
	/* mSecureSync():
	 * Performs the mSecure Sync Server interaction. All interactions with server are performed
	 * here. If there is a problem in Sync interaction then it will be returned by
	 * getErrorString() method of this class.
	 *
	 * - If the sync was successful it returns true ELSE returns false.
	 */
	public boolean mSecureSync(String userCrib, Handler mHandler){
		
		// Start state 0 and its alias 1 both run the address parse; the loop ends only on NO_ERROR
		// or ERROR, and the result is true only for NO_ERROR.
		int state = 0;

		String ipAddress = new String();
		byte[] ipAddressBytes= new byte[4];
		String[] ipAddressString = new String[1];
		int[] port = new int[1];

		String line = new String();
		Sync sync = new Sync(mContext);
		String xmlString = new String();
		
		
		// inputFile carries the server data from RECEIVE_SYNC_FILE to DO_SYNC, and outputFile
		// carries the generated reply from CREATE_SYNC_XML to SEND_SYNC_FILE.
		File inputFile = null;
		File outputFile = null;

		// A successful run goes parse, connect, greeting, request, receive, merge, build reply,
		// send reply, completion ack, close; the numbers 1, 6 and 9 have no name.
		final int PARSE_IPADDRESS = 0;
		final int OPEN_CONNECTION = 2;
		final int RECEIVE_ACK = 3;
		final int SEND_SYNC_REQUEST = 4;
		final int RECEIVE_SYNC_FILE = 5;
		final int DO_SYNC = 7;
		final int CREATE_SYNC_XML = 8;
		final int SEND_SYNC_FILE = 10;
		final int SYNC_COMPLETE_ACK = 11;
		final int CLOSE_CONNECTION = 12;
		final int ERROR = 13;
		final int NO_ERROR = 14;
		do {
			switch(state){

			case PARSE_IPADDRESS:				
			case 1:	
				// No socket is open yet in this state, so a cancel simply returns false.
				if(DBManager.GetThreadState(mContext) != true){
					return false;
				}
				if(this.parseIPAddress(this.ipAddressPortStr, ipAddressString, ipAddressBytes, port) == false){
					this.setErrorStr("mSecureSync->PARSE_IPADDRESS",R.string.syncIPAddressParsingError);
					state = ERROR;
				}else{
					state = OPEN_CONNECTION;
				}
				break;

			case OPEN_CONNECTION:	
				DBManager.ChangeProgressBarMessage(mHandler,mContext.getString(R.string.SyncOpenConnectionProgress).toString());
				if(DBManager.GetThreadState(mContext) != true){
					return false;
				}
				// On success openSocket leaves socket, in and out ready for the later states;
				// ipAddressString[0] holds the text before the colon.
				if(this.openSocket(ipAddressString[0], port) == false){				
					this.setErrorStr("mSecureSync->OPEN_CONNECTION",R.string.syncSocketErrorStr);
					state = ERROR;
				}else{
					state = RECEIVE_ACK;
				}
				break;

			case RECEIVE_ACK:	
				// From here on a socket is open, so every cancel exit closes it before returning.
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}
				
				// readNextLine gives up after about five one-second polls and returns an empty
				// string, which matches no greeting and lands in the last branch.
				line=this.readNextLine();
				if(Constants.DEBUG)Log.d("Parth","RECEIVE_ACK --- line = " + line);
				// Only a 2.0 greeting continues; 1.0 and 3.0 each get their own message, and any
				// other text, including the empty string from a timeout, is a generic
				// acknowledgement error.
				if(line.equalsIgnoreCase("<mBackupServices version=\"1.0\"/>")){
					this.setErrorStr("mSecureSync->RECEIVE_ACK (Desktop Lower Version returns 1.0)",R.string.LowerVersionWirelessDeviceErrorStr);
					state = ERROR;

				}
				else
					if(line.equalsIgnoreCase("<mBackupServices version=\"2.0\"/>"))
					{
						state = SEND_SYNC_REQUEST;
					}
					else
						if(line.equalsIgnoreCase("<mBackupServices version=\"3.0\"/>"))
						{
							this.setErrorStr("mSecureSync->RECEIVE_ACK (Device Lower Version returns 3.0)",R.string.LowerVersionmSecureDeviceErrorStr);
							state = ERROR;

						}
						else
						{
							this.setErrorStr("mSecureSync->RECEIVE_ACK",R.string.syncACKReadErrorStr);
							state = ERROR;
						}
				break;

			case SEND_SYNC_REQUEST:	
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}				
				// The request text already ends in CRLF and println adds the line separator after
				// it, so the server sees the request line followed by an empty line.
				String SyncRequestString = String.format("<mSecureSyncRequest appName=\"mSecure\" version=\"2.0\" userCrib=\"%s\"/>\r\n", userCrib);
				out.println(SyncRequestString);
				// PrintWriter never throws on I/O failure; checkError flushes and reports whether
				// any write failed, which is the only send-failure signal here.
				if(out.checkError()){
					this.setErrorStr("mSecureSync->SEND_SYNC_REQUEST",R.string.syncSendErrorStr);
					state = ERROR;
				}else{
					state = RECEIVE_SYNC_FILE;
				}
				break;

			case RECEIVE_SYNC_FILE:		
				DBManager.ChangeProgressBarMessage(mHandler,mContext.getString(R.string.SyncReadFileProgress).toString());
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}			
				// Must be cleared before readToFile, which fills the field only while it is empty;
				// a value left from an earlier run would otherwise be checked instead of this
				// reply.
				DesktopResponseFirstLine = "";
				
				// Passing true strips the leading mSecure tag from the first line; reading stops
				// at a closing plist line or at the first empty read.
				inputFile = this.readToFile(true);	
				if(inputFile == null){
					this.setErrorStr("mSecureSync->RECEIVE_SYNC_FILE",R.string.syncReceiveErrorStr);
					state = ERROR;
				}
				else
					if (DesktopResponseFirstLine.length() == 0){
						this.setErrorStr("mSecureSync->RECEIVE_SYNC_FILE",R.string.syncReceiveErrorStr);
						state = ERROR;	
					}
					else
						if (DesktopResponseFirstLine.equals("<mBackupServices notauthorized/>"))
						{
							this.setErrorStr("mSecureSync->RECEIVE_SYNC_FILE",R.string.syncRestorePasswordIncorrectStr);
							state = ERROR;	
						}
						else
						{
							state = DO_SYNC;
						}
				break;

				
			case DO_SYNC:			
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}		
				
				// On failure any detail left in Constants.SyncFailedMessage is appended to the
				// general message after a blank line, and the shared field is reset so the next
				// run starts without it.
				if(sync.syncFromFile(inputFile, mHandler, false) == false){
					String ErrorString = mContext.getResources().getString(R.string.syncGeneralSyncErrorStr);
					if (Constants.SyncFailedMessage != "" && Constants.SyncFailedMessage != null)
						ErrorString += "\n\n" + Constants.SyncFailedMessage ;
					Constants.SyncFailedMessage = "";
					this.setErrorStr("mSecureSync->DO_SYNC",ErrorString );
					state = ERROR;
				}else{
					state = CREATE_SYNC_XML;
				}
				break;

			case CREATE_SYNC_XML:		
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}
				
				// The header carries the userCrib; a null or nonexistent file from
				// putSyncXMLStringToFile counts as a failure to build the reply.
				String headerStr = String.format("<mSecureData userCrib=\"%s\"/>", userCrib);
				outputFile = sync.putSyncXMLStringToFile(headerStr, false);
				
				if(outputFile != null && outputFile.exists()==true){
					state = SEND_SYNC_FILE;
				}else{											
					this.setErrorStr("mSecureSync->CREATE_SYNC_XML",R.string.syncGenerateSyncXMLErrorStr);
					state = ERROR;
				}
				break;

			case SEND_SYNC_FILE:	
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	
				
				// The reply file is copied line by line with println, so its original line endings
				// become the line separator; an extra CRLF plus separator then marks the end for
				// the server.
				try {
					FileInputStream fis = new FileInputStream(outputFile); 
					BufferedReader dis = new BufferedReader(new InputStreamReader(fis));					
					int lineCounter = 0;
					while((line=dis.readLine())!= null){
						out.println(line);
						lineCounter++;
					}
					dis.close();
					out.println("\r\n");
					out.flush();
					Util.writeSDLogFile("mSecureSync->SEND_SYNC_FILE", "lineCounter:" + lineCounter);
					Util.writeSDLogFile("mSecureSync->SEND_SYNC_FILE", "sent termination char");
				} catch (IOException e) {
					this.setErrorStr("mSecureSync->SEND_SYNC_FILE",R.string.syncSendErrorStr);
					state = ERROR;
					break;
				}
				// Also catches any write failure during the copy, which PrintWriter would
				// otherwise hide.
				if(out.checkError()){
					this.setErrorStr("mSecureSync->SEND_SYNC_FILE",R.string.syncSendErrorStr);
					state = ERROR;
				}else{
					state = SYNC_COMPLETE_ACK;
				}
				break;

			case SYNC_COMPLETE_ACK:	
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	
				// This wait allows about 50 one-second polls instead of the default five before
				// the reply is taken as empty.
				line=this.readNextLine(50);
				// Both branches move to CLOSE_CONNECTION: a missing or different ack is logged and
				// stored as the error string, but the run still ends in NO_ERROR and returns true.
				if(line.equalsIgnoreCase("<mSecureSyncServices complete/>")==false){
					this.setErrorStr("mSecureSync->SYNC_COMPLETE_ACK",R.string.syncSendAckErrorStr);
					Util.writeSDLogFile("DBToPList", "Server did not respond with complete ack");
					state = CLOSE_CONNECTION;
				}else{
					Util.writeSDLogFile("DBToPList", "Server replied with complete ack");
					state = CLOSE_CONNECTION;
				}
				break;
				
			case CLOSE_CONNECTION:	
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	
				this.closeSocket();
				// Only this path reaches NO_ERROR, which ends the loop with a true result.
				state = NO_ERROR;
				break;
			
			case NO_ERROR:	
				break;

			case ERROR:
				this.closeSocket();
				break;

			// Reached for unnamed numbers such as 6 or 9; it turns into ERROR with a generic
			// message.
			default:		
				state = ERROR;
			this.setErrorStr("mSecureSync",R.string.syncUnknownErrorStr);
			}
		} while (state != NO_ERROR && state != ERROR);
		return state == NO_ERROR ? true : false;
	}

	/* testConnection():
	 * This method Performs Sync Server interaction for testing the connection with server.
	 * - If the connection was establish successfully it returns true ELSE returns false.
	 */

	public boolean testConnection(String userCrib){

		// Success means the address parsed, the connection opened, the server greeted with version
		// 2.0 and the backup-list request was written without error; the list reply itself is
		// never read.
		int state = 0;

		byte[] ipAddressBytes= new byte[4];
		int[] port1 = new int[1];
		String[] ipAddress = new String[1];

		String line = new String();
		final int PARSE_IPADDRESS = 0;
		final int OPEN_CONNECTION = 2;
		final int RECEIVE_ACK = 3;
		final int CLOSE_CONNECTION = 4;
		final int NO_ERROR = 5;
		final int ERROR = 6;
		final int BACKUP_REQUEST_LIST = 7;
		do {
			switch(state){

			// Unlike the other operations, the parse, connect and greeting steps here do not check
			// GetThreadState, so a cancel takes effect only at the request step.
			case PARSE_IPADDRESS:				
			case 1:				
				if(this.parseIPAddress(this.ipAddressPortStr, ipAddress, ipAddressBytes, port1) == false){
					this.setErrorStr("testConnection->PARSE_IPADDRESS",R.string.syncIPAddressParsingError);
					state = ERROR;
				}else{
					state = OPEN_CONNECTION;
				}
				break;

			case OPEN_CONNECTION:			
				if(this.openSocket(ipAddress[0], port1) == false){				
					this.setErrorStr("testConnection->OPEN_CONNECTION",R.string.syncSocketErrorStr);
					state = ERROR;
				}else{
					state = RECEIVE_ACK;
				}
				break;

			case RECEIVE_ACK:			
				line=this.readNextLine();
				if(line.equalsIgnoreCase("<mBackupServices version=\"1.0\"/>"))
				{
					this.setErrorStr("testConnection->RECEIVE_ACK (Desktop Lower Version returns 1.0)",R.string.LowerVersionWirelessDeviceErrorStr);
					state = ERROR;
				}
				else
					if(line.equalsIgnoreCase("<mBackupServices version=\"2.0\"/>"))
					{
						state = BACKUP_REQUEST_LIST;
					}
					else
						if(line.equalsIgnoreCase("<mBackupServices version=\"3.0\"/>"))
						{
							this.setErrorStr("testConnection->RECEIVE_ACK (Device Lower Version returns 3.0)",R.string.LowerVersionmSecureDeviceErrorStr);
							state = ERROR;

						}
						else
						{
							// An unrecognised greeting, including the empty string from a timeout,
							// is reported with the version message rather than the acknowledgement
							// message the other operations use.
							this.setErrorStr("testConnection->RECEIVE_ACK",R.string.syncVersionErrorStr);
							state = ERROR;
						}
				break;

			case BACKUP_REQUEST_LIST:
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	
				// Same request that getMBackupFileList sends; toString on the formatted String
				// returns it unchanged.
				String BackupListRequestString = String.format("<mBackupRequestList appName=\"mSecure\" userCrib=\"%s\"/>\r\n",userCrib).toString();
				out.println(BackupListRequestString);
				if(out.checkError()){
					this.setErrorStr("mSecureSync->SEND_SYNC_REQUEST",R.string.syncSendErrorStr);
					state = ERROR;
				}else{
					state = CLOSE_CONNECTION;
				}
				break;

			case ERROR:
				this.closeSocket();
				break;

			case CLOSE_CONNECTION:			
				this.closeSocket();
				// The socket is closed right after the request is sent, without waiting for the
				// server's list.
				state = NO_ERROR;
				break;

			case NO_ERROR:
				break;

			default:		
				state = ERROR;
			this.setErrorStr("testConnection",R.string.syncUnknownErrorStr);
			}
		} while (state != NO_ERROR && state != ERROR);

		return state == NO_ERROR ? true : false;
	}

/* getMBackupFileList():
 * - This method returns the List of mBackup files from Server. After selecting an Item
 * from the list, mBackupToCacheFile() can be called with the same backup information
 * to receive the actual file from server.
 */

	public ArrayList<ParsemBackupCollection> getMBackupFileList(String userCrib){

		// States are numbered differently here: the run starts at 7, 6 is an alias of it, and the
		// loop ends on 5 (ERROR) or 8 (NO_ERROR).
		int state = 7; // PARSE_IPADDRESS

		byte[] ipAddressBytes= new byte[4];
		int[] port1 = new int[1];
		String[] ipAddress = new String[1];

		String line = new String();
		final int OPEN_CONNECTION = 0;
		final int RECEIVE_ACK = 1;
		final int BACKUP_REQUEST_LIST = 2;
		final int RECEIVE_BACKUP_LIST = 3;
		final int CLOSE_CONNECTION = 4;
		final int ERROR = 5;
		final int PARSE_IPADDRESS = 7;
		final int NO_ERROR = 8;
		final int PARSE_BACKUP_LIST = 9;
		// Stays null unless parsing succeeds, so a caller tells failure by null; an empty list is
		// a success with no items.
		ArrayList<ParsemBackupCollection> backupListArray = null;
		String backupListString = "";
		do {
			switch(state){

			case 6:
			case PARSE_IPADDRESS:
				if(DBManager.GetThreadState(mContext) != true){
					return null;
				}	
				if(this.parseIPAddress(this.ipAddressPortStr, ipAddress, ipAddressBytes, port1) == false){
					this.setErrorStr("getMBackupFileList->PARSE_IPADDRESS",R.string.syncIPAddressParsingError);
					state = ERROR;
				}else{
					state = OPEN_CONNECTION;
				}
				break;

			case OPEN_CONNECTION:			
				if(DBManager.GetThreadState(mContext) != true){
					return null;
				}	
				if(this.openSocket(ipAddress[0], port1) == false){				
					this.setErrorStr("getMBackupFileList->OPEN_CONNECTION",R.string.syncSocketErrorStr);
					state = ERROR;
				}else{
					state = RECEIVE_ACK;
				}
				break;

			case RECEIVE_ACK:
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return null;
				}	
				line=this.readNextLine();
				if(line.equalsIgnoreCase("<mBackupServices version=\"1.0\"/>"))
				{
					this.setErrorStr("getMBackupFileList->RECEIVE_ACK (Desktop Lower Version returns 1.0)",R.string.LowerVersionWirelessDeviceErrorStr);
					state = ERROR;

				}
				else
					if(line.equalsIgnoreCase("<mBackupServices version=\"2.0\"/>"))
					{
						state = BACKUP_REQUEST_LIST;
					}
					else
						if(line.equalsIgnoreCase("<mBackupServices version=\"3.0\"/>"))
						{
							this.setErrorStr("getMBackupFileList->RECEIVE_ACK (Device Lower Version returns 3.0)",R.string.LowerVersionmSecureDeviceErrorStr);
							state = ERROR;
						}
						else
						{
							this.setErrorStr("getMBackupFileList->RECEIVE_ACK",R.string.syncACKReadErrorStr);
							state = ERROR;
						}
				break;

			case BACKUP_REQUEST_LIST:
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return null;
				}	
				String BackupListRequestString = String.format("<mBackupRequestList appName=\"mSecure\" userCrib=\"%s\"/>\r\n",userCrib).toString();
				out.println(BackupListRequestString);
				if(out.checkError()){
					this.setErrorStr("getMBackupFileList->SEND_GET_BACKUP_LIST_REQUEST",R.string.syncSendErrorStr);
					state = ERROR;
				}else{
					state = RECEIVE_BACKUP_LIST;
				}
				break;
				
			case RECEIVE_BACKUP_LIST:						
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return null;
				}	
				// All lines received before an empty read are joined with no separator between
				// them, so lines "<a>" and "</a>" become "<a></a>".
				backupListString = this.readToCharBuffer();	
				if(backupListString.length() == 0 ){
					this.setErrorStr("getMBackupFileList->RECEIVE_BACKUP_LIST",R.string.syncReceiveErrorStr);
					state = ERROR;
				}else{
					// The refusal is recognised only when it is the entire joined reply, compared
					// without regard to case.
					if( backupListString.equalsIgnoreCase("<mBackupServices notauthorized/>"))
					{
						this.setErrorStr("getMBackupFileList->RECEIVE_BACKUP_LIST",R.string.syncmBackupNotAuthorized);
						state = ERROR;
					}
					else				
						state = PARSE_BACKUP_LIST;
				}
				break;

			case PARSE_BACKUP_LIST:
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return null;
				}	
				try {
					// An exception from the parser and a null result are both reported with the
					// receive message.
					backupListArray =	this.parseBackupListDates(backupListString);
					if(backupListArray != null){
						state = CLOSE_CONNECTION;
					}else{
						this.setErrorStr("getMBackupFileList->PARSE_BACKUP_LIST",R.string.syncReceiveErrorStr);
						state = ERROR;
					}
				} catch (IOException e) {
					this.setErrorStr("getMBackupFileList->PARSE_BACKUP_LIST",R.string.syncReceiveErrorStr);
					state = ERROR;
				} catch (XmlPullParserException e) {
					this.setErrorStr("getMBackupFileList->PARSE_BACKUP_LIST",R.string.syncReceiveErrorStr);
					state = ERROR;
				}
				break;

			case CLOSE_CONNECTION:			
				this.closeSocket();
				state = NO_ERROR;
				break;

			case ERROR:				
				this.closeSocket();
				break;

			case NO_ERROR:
				break;
				
			default:		
				state = ERROR;
			this.setErrorStr("getMBackupFileList",R.string.syncUnknownErrorStr);
			}
		} while (state != NO_ERROR && state != ERROR);

		// Null on every failure and cancel path; the parsed list otherwise.
		return backupListArray;
	}


/* mBackupToCacheFile():
 * - This method receive complete Backup from server for previously 
 * received mBackup list and saves it as cache file. If the operation
 * is completed successfully it returns true else false.
 */

	public boolean mBackupToCacheFile(String userCrib, String sourceName, String backupDate){
		if(Constants.DEBUG)Log.d("mBackupToCacheFile","sourceName = " + sourceName +" ==== backupDate = "+backupDate);
		// Same numbering as getMBackupFileList: start at 7, 6 as alias, end on 5 or 8.
		int state = 7; // PARSE_IPADDRESS

		byte[] ipAddressBytes= new byte[4];
		int[] port1 = new int[1];
		String[] ipAddress = new String[1];

		String line = new String();
		final int OPEN_CONNECTION = 0;
		final int RECEIVE_ACK = 1;
		final int BACKUP_REQUEST = 2;
		final int RECEIVE_BACKUP_FILE = 3;
		final int CLOSE_CONNECTION = 4;
		final int ERROR = 5;
		final int PARSE_IPADDRESS = 7;
		final int NO_ERROR = 8;
		final int WRITE_FILE = 9;
		final int REMOVE_ILLEGAL_HEADER = 10;
		String xmlStr = "";
		String backupStr = "";

		do {
			switch(state){

			case 6:
			case PARSE_IPADDRESS:
				if(DBManager.GetThreadState(mContext) != true){
					return false;
				}	
				if(this.parseIPAddress(this.ipAddressPortStr, ipAddress, ipAddressBytes, port1) == false){
					this.setErrorStr("mBackupToCacheFile->PARSE_IPADDRESS",R.string.syncIPAddressParsingError);
					state = ERROR;
				}else{
					state = OPEN_CONNECTION;
				}
				break;

			case OPEN_CONNECTION:	
				if(DBManager.GetThreadState(mContext) != true){
					return false;
				}	
				if(this.openSocket(ipAddress[0], port1) == false){				
					this.setErrorStr("mBackupToCacheFile->OPEN_CONNECTION",R.string.syncSocketErrorStr);
					state = ERROR;
				}else{
					state = RECEIVE_ACK;
				}
				break;

			case RECEIVE_ACK:
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	
				line=this.readNextLine();
				if(line.equalsIgnoreCase("<mBackupServices version=\"1.0\"/>"))
				{
					this.setErrorStr("mBackupToCacheFile->RECEIVE_ACK (Desktop Lower Version returns 1.0)",R.string.LowerVersionWirelessDeviceErrorStr);
					state = ERROR;

				}
				else
					if(line.equalsIgnoreCase("<mBackupServices version=\"2.0\"/>"))
					{
						state = BACKUP_REQUEST;
					}
					else
						if(line.equalsIgnoreCase("<mBackupServices version=\"3.0\"/>"))
						{
							this.setErrorStr("mBackupToCacheFile->RECEIVE_ACK (Device Lower Version returns 3.0)",R.string.LowerVersionmSecureDeviceErrorStr);
							state = ERROR;

						}
						else
						{
							this.setErrorStr("mBackupToCacheFile->RECEIVE_ACK",R.string.syncACKReadErrorStr);
							state = ERROR;
						}
				break;

			case BACKUP_REQUEST:
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	
				// source and date are sent exactly as given; getMBackupFileList keeps the server's
				// unformatted date in OriginalDate, while Caption holds the reformatted one.
				String BackupRequestString = String.format("<mBackupItem appName=\"mSecure\" source=\"%s\" date=\"%s\" userCrib=\"%s\"/>\r\n", sourceName, backupDate, userCrib);
				out.println(BackupRequestString);
				if(out.checkError()){
					this.setErrorStr("mBackupToCacheFile->SEND_GET_BACKUP",R.string.syncSendErrorStr);
					state = ERROR;
				}else{
					state = RECEIVE_BACKUP_FILE;
				}
				break;

			case RECEIVE_BACKUP_FILE:		
				if(Constants.DEBUG)Log.d("Custom","RECEIVE_BACKUP_FILE");
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	
				// The whole backup is read the same way as the list: lines joined until an empty
				// read.
				backupStr = this.readToCharBuffer();				
				if(backupStr.length() == 0 ){
					this.setErrorStr("mBackupToCacheFile->RECEIVE_BACKUP_FILE",R.string.syncReceiveErrorStr);
					state = ERROR;
				}
				else
				{

					if( backupStr.equalsIgnoreCase("<mBackupServices notauthorized/>"))
					{
						this.setErrorStr("mBackupToCacheFile->RECEIVE_BACKUP_FILE",R.string.syncNotAuthorized);
						state = ERROR;
					}
					else				
						state = REMOVE_ILLEGAL_HEADER;
				}
				break;
			case REMOVE_ILLEGAL_HEADER:	
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	
				// Util.removeMBackupTag strips the server's wrapping tag from the joined text; an
				// empty result counts as a receive failure and nothing is written.
				xmlStr = Util.removeMBackupTag(backupStr);
				if(!xmlStr.equals("")){
					state = WRITE_FILE;
				}else{
					this.setErrorStr("mBackupToCacheFile->REMOVE_ILLEGAL_HEADER",R.string.syncReceiveErrorStr);
					state = ERROR;
				}
				break;
			case WRITE_FILE:	
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	
				// The result of Util.writeStringToCacheFile decides between success and a write
				// error.
				if(Util.writeStringToCacheFile(mContext, xmlStr)==true){
					state = CLOSE_CONNECTION;
				}else{
					this.setErrorStr("mBackupToCacheFile->WRITE_FILE",R.string.syncWriteErrorStr);
					state = ERROR;
				}
				break;
			case ERROR:	
				this.closeSocket();
				break;
			
			case CLOSE_CONNECTION:
				
				this.closeSocket();
				state = NO_ERROR;
				break;	
			case NO_ERROR:
				break;
			default:		
				state = ERROR;
			this.setErrorStr("mBackupToCacheFile",R.string.syncUnknownErrorStr);
			}
		} while (state != NO_ERROR && state != ERROR);
		return state == NO_ERROR ? true:false;
	}

	

	/* CacheFileToMBackup():
	 * - This method sends the cache file to the server as a backup for the given
	 * source and date. It returns true if the server acknowledged the backup else false.
	 */
	public boolean CacheFileToMBackup(String userCrib, String sourceName, String backupDate){

		// Same numbering as mBackupToCacheFile, with 11 added for the ack wait after the upload.
		int state = 7; // PARSE_IPADDRESS

		byte[] ipAddressBytes= new byte[4];
		int[] port1 = new int[1];
		String[] ipAddress = new String[1];

		String line = new String();
		final int OPEN_CONNECTION = 0;
		final int RECEIVE_ACK = 1;
		final int BACKUP_REQUEST = 2;
		final int WRITE_FILE = 3;
		final int CLOSE_CONNECTION = 4;
		final int ERROR = 5;
		final int PARSE_IPADDRESS = 7;
		final int NO_ERROR = 8;
		final int RECEIVE_BACKUP_ACK = 11;
		
		String backupStr = new String();
		do {
			switch(state){

			case 6:
			case PARSE_IPADDRESS:
				if(DBManager.GetThreadState(mContext) != true){
					return false;
				}	
				if(this.parseIPAddress(this.ipAddressPortStr, ipAddress, ipAddressBytes, port1) == false){
					this.setErrorStr("CacheFileToMBackup->PARSE_IPADDRESS",R.string.syncIPAddressParsingError);
					state = ERROR;
				}else{
					state = OPEN_CONNECTION;
				}
				break;

			case OPEN_CONNECTION:	
				if(DBManager.GetThreadState(mContext) != true){
					return false;
				}	
				if(this.openSocket(ipAddress[0], port1) == false){				
					this.setErrorStr("CacheFileToMBackup->OPEN_CONNECTION",R.string.syncSocketErrorStr);
					state = ERROR;
				}else{
					state = RECEIVE_ACK;
				}
				break;

			case RECEIVE_ACK:
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	
				line=this.readNextLine();
				if(Constants.DEBUG)Log.d("Parth","Version line = "+line);
				if(line.equalsIgnoreCase("<mBackupServices version=\"1.0\"/>"))
				{
					this.setErrorStr("CacheFileToMBackup->RECEIVE_ACK (Desktop Lower Version returns 1.0)",R.string.LowerVersionWirelessDeviceErrorStr);
					state = ERROR;
				}
				else
					if(line.equalsIgnoreCase("<mBackupServices version=\"2.0\"/>"))
					{
						state = BACKUP_REQUEST;
					}
					else
						if(line.equalsIgnoreCase("<mBackupServices version=\"3.0\"/>"))
						{
							this.setErrorStr("CacheFileToMBackup->RECEIVE_ACK (Device Lower Version returns 3.0)",R.string.LowerVersionmSecureDeviceErrorStr);
							state = ERROR;
						}
						else
						{
							this.setErrorStr("CacheFileToMBackup->RECEIVE_ACK",R.string.syncACKReadErrorStr);
							state = ERROR;
						}
				break;
			case BACKUP_REQUEST:	
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	
				// The whole cache file is read into memory before sending; an empty or null result
				// ends the run before anything goes to the server.
				backupStr = Util.readCacheFileToString(mContext);
				if(backupStr != "" && backupStr != null){
					state = WRITE_FILE;
				}else{
					this.setErrorStr("CacheFileToMBackup->GET_BACKUP_STRING",R.string.syncSendErrorStr);
					state = ERROR;
				}
				break;

			case WRITE_FILE:
				
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	

				// Header, backup text and CRLF go out in one write call; write does not autoflush
				// as println does, hence the explicit flush before checkError.
				String headerStr = String.format("<mBackupData appName=\"mSecure\" source=\"%s\" date=\"%s\" userCrib=\"%s\"/>",sourceName, backupDate, userCrib);
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	
				out.write(headerStr + backupStr + "\r\n");

				out.flush();
				
				if(out.checkError()){
					this.setErrorStr("CacheFileToMBackup->SEND_BACKUP_FILE",R.string.syncSendErrorStr);
					state = ERROR;
				}else{
					state = RECEIVE_BACKUP_ACK;
				}				
				
				
				break;	
				
				
			case RECEIVE_BACKUP_ACK:
				if(DBManager.GetThreadState(mContext) != true){
					this.closeSocket();
					return false;
				}	
				// Only the default five-poll wait applies here; any reply other than complete or
				// notauthorized, including a timeout's empty string, is an ack error.
				line=this.readNextLine();
				if(line.equalsIgnoreCase("<mBackupServices complete/>"))
				{state = CLOSE_CONNECTION;}
				
				else if(line.toString().equalsIgnoreCase("<mBackupServices notauthorized/>"))
					
				{
					this.setErrorStr("CacheFileToMBackup->RECEIVE_BACKUP_ACK",R.string.syncmBackupNotAuthorized);
					state =ERROR;
				}
				
				
				else
				{
					this.setErrorStr("CacheFileToMBackup->RECEIVE_BACKUP_ACK",R.string.syncSendAckErrorStr);
					state = ERROR;
				}
				break;	
			case ERROR:	
				this.closeSocket();
				break;
			case CLOSE_CONNECTION:
				this.closeSocket();
				state = NO_ERROR;
				break;	
			case NO_ERROR:
				break;
			default:		
				state = ERROR;
			this.setErrorStr("CacheFileToMBackup",R.string.syncUnknownErrorStr);
			}
		} while (state != NO_ERROR && state != ERROR);
		return state == NO_ERROR ? true:false;
	}



	/* setErrorStr():
	 * This function sets the error string.
	 * msg - string resource id of the message to be shown
	 * logCategory - For log purpose. It will identify from where it called.
	 */
	private void setErrorStr(String logCategory, int msg){
		// Resolves the resource id through mContext, then logs and stores the text; the overload
		// below does the same for text already built, as the merged sync message in mSecureSync
		// is.
		String str = "";
		str = mContext.getResources().getString(msg);
		Util.writeSDLogFile(logCategory, str);
		errorString = str;
	}
	
	private void setErrorStr(String logCategory, String str){
		Util.writeSDLogFile(logCategory, str);
		errorString = str;
	}
	

	/* parseBackupListDates():
	 * - This function is responsible for parsing the backup list returned by the Desktop Server
	 * - It will parse the list and return the ArrayList of Backups.
	 */
	private ArrayList<ParsemBackupCollection> parseBackupListDates(String backupListDatesString) throws IOException, XmlPullParserException {

				if(Constants.DEBUG)Log.d("Dave",  "parseBackupListDates Error:" + backupListDatesString.toString());
				// The string is encoded as UTF-8 while the parser gets a null encoding, leaving
				// detection to the parser.
				InputStream in_s = new ByteArrayInputStream(backupListDatesString.getBytes("UTF-8")); 

				XmlPullParserFactory parserfactory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = parserfactory.newPullParser();
				xpp.setInput(in_s,null);
				int eventType = xpp.getEventType();
				String dateStr;
				ArrayList<ParsemBackupCollection> recArray = new ArrayList<ParsemBackupCollection>();
				// Walks every parser event; each start tag named mBackupItem yields one list entry
				// and all other events are skipped.
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					switch(eventType)
					{
					case XmlPullParser.START_TAG:
						if(xpp.getName().compareTo("mBackupItem")==0)
						{
							String strDate =xpp.getAttributeValue(null, "date");
							String strSource =xpp.getAttributeValue(null, "source");
							
							dateStr =strDate;
							try {
								// Expected date text is a four-digit year, month and day joined by
								// hyphens, then 'T', hour, minute and second joined by dots, and a
								// numeric zone offset such as +0000; kk reads hours 1 to 24. It is
								// rewritten as abbreviated month, day, year and a 12-hour time
								// with AM/PM in the device zone and locale.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd'T'kk'.'mm'.'ssZ");
								Date d = sdf.parse(dateStr);			
								
								SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
								dateStr = sdf1.format(d);
								if(Constants.DEBUG)Log.d("parseBackupListDates = ", "dateAttribute = " + dateStr);
							} catch (ParseException e) {
									if(Constants.DEBUG)Log.d("Dave",  "parseBackupListDates Error:" + e.toString());
							}
							if(dateStr != ""){
								ParsemBackupCollection rec = new ParsemBackupCollection();
								// Caption is two lines meant for display, while Source and
								// OriginalDate keep the raw attribute values for a later
								// mBackupToCacheFile request.
								rec.Caption = "Source: " + strSource + "\nDate: " + dateStr;
								rec.Source = strSource;
								rec.OriginalDate = strDate;
								recArray.add(rec);
							}
						}
						break;
					}
					eventType = xpp.next();
				}
				return recArray;
			}

	

	
	/* parseIPAddress():
	 * This method parses the given IP address and store it in byte format.
	 * It also validates the IP address. If it is proper then returns true ELSE returns false.
	 */

	private boolean parseIPAddress(String ipAddressPort, String[] ipAddressString, byte[] ipAddressBytes, int[] port){
		// Cleared first so a failed parse leaves no host text from an earlier call in the caller's
		// array.
		ipAddressString[0] = "";

		String str = "";
		int start = 0;
		// Accepts four dot-separated decimal parts, the last ending at a colon, then a port; each
		// part is cut between the previous separator and the next one and must fall in 0..255.
		// start >= end rejects an empty part or a missing separator, since indexOf then returns
		// -1.
		int end = ipAddressPort.indexOf(".", start);
		if(start >= end){
			return false;
		}
		int byteBuffer;
		try{
			byteBuffer = Integer.parseInt(ipAddressPort.substring(start,end));
			
			if( byteBuffer > 255 || byteBuffer < 0)
				return false;

			// The cast keeps the low eight bits, so 200 is stored as -56; callers here use only
			// the host text and port, not these bytes.
			ipAddressBytes[0] = (byte) byteBuffer;

			start = end + 1;
			end = ipAddressPort.indexOf(".", start);
			if(start >= end){
				return false;
			}
			byteBuffer =Integer.parseInt(ipAddressPort.substring(start,end));

			if( byteBuffer > 255 || byteBuffer < 0)
				return false;

			ipAddressBytes[1] = (byte) byteBuffer;

			start = end + 1;
			end = ipAddressPort.indexOf(".", start);
			if(start >= end){
				return false;
			}

			byteBuffer =Integer.parseInt(ipAddressPort.substring(start,end));;

			if( byteBuffer > 255 || byteBuffer < 0)
				return false;

			ipAddressBytes[2] = (byte) byteBuffer;
			start = end + 1;
			// The fourth part ends at the first colon after it instead of a dot, and the port is
			// everything from after that colon to the end of the string.
			end = ipAddressPort.indexOf(":", start);		
			if(start >= end){
				return false;
			}

			byteBuffer =Integer.parseInt(ipAddressPort.substring(start,end));;

			if( byteBuffer > 255 || byteBuffer < 0)
				return false;

			ipAddressBytes[3] = (byte) byteBuffer;
			start = end + 1;
			end = ipAddressPort.length();		
			if(start >= end){
				return false;
			}

			// Any non-numeric part raises NumberFormatException and gives false; for example, a
			// fifth dotted part makes the fourth slice contain a dot.
			port[0] = Integer.parseInt(ipAddressPort.substring(start,end));
		}catch (NumberFormatException e){
			return false;
		}
		// The host text is everything before the first colon, the four parts as typed, which
		// openSocket passes to InetSocketAddress.
		end = ipAddressPort.indexOf(":");
		str = ipAddressPort.substring(0,end);
		ipAddressString[0] = str;
		return true;
	}




	/* openSocket():
	 * This function opens the socket connection to server. The IP address and port are
	 * passed from parameters. It will also create In/Out Streams for data transfer.
	 * Returns true if success else returns false.
	 */
	private boolean openSocket(String ipAddress, int[] port){
		try {
			socket = new Socket();			
			// bind(null) takes an ephemeral local port on any local address before connecting.
			socket.bind(null);
			// The connect attempt is limited to 10000 ms; a refused or timed-out connect is an
			// IOException and gives false.
			socket.connect(new InetSocketAddress(ipAddress, port[0]), 10000);			
			// Autoflush is on, so each println is sent at once; plain write calls still need an
			// explicit flush.
			out = new PrintWriter(socket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		} catch (UnknownHostException e) {
			return false;
		} catch (IOException e) {			
			return false;
		}
		return true;
	}

	/* readNextLine():
	 * This function reads the next line available in socket stream. If the line doesn't
	 * get in "5" seconds then it returns empty string.
	 */
	private String readNextLine(){
		// The default wait of five one-second polls, used by every read except the final sync ack.
		return readNextLine(5);
	}
	/**
	 * Polls in.ready() once a second, up to readTimes times, and reads a line only when data is
	 * waiting; with 5, a silent server costs about five seconds and yields an empty string. End of
	 * stream and IOException also give the empty string, so callers cannot tell a timeout from a
	 * closed connection.
	 */
	private String readNextLine(int readTimes){
		String line = "";
		int i = 0;
		try {
			while(in.ready() == false){
				if(i >= readTimes) break;
				try {
					Thread.sleep(1000);
					Log.d("DesktopConnection", "Thread.sleep = " + in.ready() + " === " + (i + 1));
				} catch (InterruptedException e) {
					// An interrupt does not end the wait; the loop keeps counting.
					e.printStackTrace();
				}
				i++;
				// Setting i to readTimes ends the wait as soon as data shows up instead of
				// sleeping out the remaining polls.
				if(in.ready() == true) i = readTimes;
			}	
			// ready() only says some data is buffered; readLine still waits until the line ends.
			if(in.ready() == true) line = in.readLine();
			if(line == null) line = "";
			return line;
		} catch (IOException e) {
			if(Constants.DEBUG) Log.d("Dave",  "IOException:" + e.toString());


		}
		return "";
	}
	/**
	 * Collects lines until readNextLine returns its empty-string result for a timeout, end of
	 * stream or error, then decodes the collected bytes as one UTF-8 string.
	 */
	private String readToCharBuffer()
	{
		String currentData = "";
		byte[] buffer = null;


		while(true)
		{
			currentData = readNextLine();
			if(currentData == "" || currentData == null) break;
			// getBytes uses the platform default charset while the result is decoded as UTF-8; on
			// Android the default is UTF-8, so the text round-trips.
			byte[] dataBytes = currentData.getBytes();
			if(buffer==null){
				buffer = new byte[dataBytes.length];
				buffer = dataBytes;

			}else{
				// Grows the buffer by copying the old bytes first and the new line's bytes after
				// them.
				byte[] tempData = new byte[buffer.length + dataBytes.length];
				System.arraycopy(buffer, 0, tempData, 0, buffer.length);
				System.arraycopy(dataBytes, 0, tempData, buffer.length, dataBytes.length);
				buffer = tempData;
			}

		}
		
		String result = "";
		try{
			result = new String(buffer, "UTF-8" );
		}catch(UnsupportedEncodingException e) {
		}catch(Exception e){
			// buffer is null when nothing was read; an empty string is returned
		}

		return result;
	}
	/* readToFile():
	 * This function reads the data returned by server after a request and writes
	 * it to a temp file in the cache directory.
	 * The end of data is detected by the closing "</plist>" tag or when no more
	 * line could be read.
	 */
	private File readToFile(boolean removeMSecureTag){
		String currentData = "";
		// The single temp.xml file in the app cache directory; each call replaces its contents, so
		// a File returned by an earlier call now sees the new data.
		File cacheDir = new File(mContext.getCacheDir(), "temp.xml" );

		// Any previous temp file is deleted before writing.
		boolean firstTime = true;

		try {
			cacheDir.delete();
			cacheDir.createNewFile();

			BufferedWriter writer = new BufferedWriter(new FileWriter(cacheDir));

			boolean forwhile = true;
			while ( forwhile ) {
				currentData = readNextLine();
				// An empty read ends the file even without a closing plist line, so a reply cut
				// short by a timeout still produces a file.
				if(currentData == "") {
					break;
				} else {
					// Only the first line goes through Util.removeMSecureTag; if only blanks
					// remain it is dropped, and since firstTime is already false the next line is
					// kept as it is.
					if(firstTime == true && (removeMSecureTag == true)){
						firstTime = false;
						currentData = Util.removeMSecureTag(currentData);
						if(currentData.trim().equals("")) continue;
					}
					
					// Records the first non-empty line, which mSecureSync compares against the
					// notauthorized reply.
					if(currentData.equals("") == false && DesktopResponseFirstLine.equals("")){
						DesktopResponseFirstLine = currentData;
					}
					
					// Lines are written without line breaks, so the file holds the reply as one
					// continuous run of text.
					writer.write(currentData);
					// The closing plist line, compared trimmed and in lower case, is written first
					// and then ends the read.
					if(currentData.trim().toLowerCase().equals("</plist>")) {
						forwhile = false;
					}
				}
				
				if(Constants.DEBUG)Log.d("Parth"," string = "+currentData);
			}

			writer.flush();

			writer.close();
			// The file is returned even when no line arrived; mSecureSync catches that case
			// through the empty DesktopResponseFirstLine.
			return cacheDir;
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}	

	/* closeSocket():
	 * This function closes all opened streams and socket connection.
	 */
	private void closeSocket(){
		try{
			// Closes writer, reader and socket in that order; the fields keep the closed objects
			// until the next openSocket replaces them.
			if(out != null) out.close();
			if(in != null) in.close();
			if(socket != null) socket.close();
		}catch(IOException e){
			if(Constants.DEBUG) Log.d("Dave",  "IOException:" + e.toString());			
		}
	}

}
