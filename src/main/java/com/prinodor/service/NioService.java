/*
 * Android service that keeps one non-blocking TCP connection to the chat server, on port 8989 of
 * the ServiceUrl.SERVER_HEAD host. onCreate sets running and calls init, which opens the channel,
 * registers it for connect and starts a selector thread that loops until onDestroy clears running.
 * When the connect completes, handle switches the channel to reads and sends a LOGIN message. Each
 * read that returns data is decoded as UTF-8 and broadcast. The channel, selector and buffer are
 * static, so the static sendMessage writes through whichever channel was opened last.
 */
package com.prinodor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.prinodor.YaYaApplication;
import com.prinodor.socket.model.CharMessage;
import com.prinodor.socket.model.CharType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Set;

public class NioService extends Service {
	
	protected YaYaApplication mYoYoApplication;
	private static SocketChannel client;
	private InetSocketAddress SERVER;
	/**
	 * Shared receive buffer, cleared before each read; a message longer than its 1024 bytes
	 * arrives in pieces over several reads, and each piece is broadcast on its own.
	 */
	private static ByteBuffer rBuffer = ByteBuffer.allocate(1024);
	private static String receiveText;
	private static int count = 0;
	private static boolean running;
	private static java.nio.channels.Selector selector;
	Charset charset = Charset.forName("UTF-8");
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mYoYoApplication = (YaYaApplication) getApplication();
		SERVER = new InetSocketAddress(java.net.URI.create(ServiceUrl.SERVER_HEAD).getHost(), 8989);
		running=true;
		init();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The selector thread checks this flag only between select calls, so it stops after its
		// current select returns.
		running=false;
		try {
			client.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void init() {
		try {
			client = SocketChannel.open();
			client.configureBlocking(false);
			selector = Selector.open();
			// OP_CONNECT interest is set before connecting, so the selector thread's first event
			// is the connect completion, which handle turns into a login.
			client.register(selector, SelectionKey.OP_CONNECT);
			client.connect(SERVER);
			new Thread() {
				public void run() {
					while(running){
						try {
							selector.select();
						    Set<SelectionKey> keySet = selector.selectedKeys();
						    // An IOException from any key skips the remaining keys and the clear
						    // below.
						    for(SelectionKey key:keySet)
						    	handle(key);
						    keySet.clear();
						} catch (IOException e) {
							e.printStackTrace();
							// 读失败的连接(如被重置)已坏: 取消它的 key, 免得它每轮又被选中
							for (SelectionKey key : selector.selectedKeys())
								key.cancel();
						}
					}
				}
			}.start();
		    
		} catch (Exception e) {
			Log.i("yy", "keySet error");
			e.printStackTrace();
		}
	}
	private void handle(SelectionKey selectionKey) throws IOException {
		if (selectionKey.isConnectable()) {
			client = (SocketChannel) selectionKey.channel();
			// 连接完成后改为读, 并以登录的用户登录聊天服务器
			client.finishConnect();
			client.register(selector, SelectionKey.OP_READ);
			// The LOGIN message carries the logged-in user's id as sender and the device id from
			// getDeviceId.
			CharMessage message = new CharMessage();
			message.setSender(mYoYoApplication.mYaYaUserInfoToResult.getId() + "");
			message.setMessage("登路");
			message.setImei(getDeviceId(this));
			message.setType(CharType.LOGIN);
			sendMessage(message);
		}

		if (selectionKey.isReadable()) {
			
			client = (SocketChannel) selectionKey.channel();
			rBuffer.clear();
			// read returns -1 at end of stream and 0 when nothing is ready; only positive counts
			// are broadcast, and at end of stream the channel is closed, which cancels its key.
			count = client.read(rBuffer);
			if (count > 0) {
				receiveText = new String(
						rBuffer.array(), 0, count,charset);
				System.out.println(receiveText);
				client = (SocketChannel) selectionKey.channel();
				client.register(selector, SelectionKey.OP_READ);
				Intent chatMessageIntent = new Intent();
				chatMessageIntent.setAction("action.chatMessageCHAR");
				chatMessageIntent.putExtra("chatMessage", receiveText);
				// Receivers registered for action.chatMessageCHAR get the raw text under the
				// chatMessage extra.
				sendBroadcast(chatMessageIntent);
			} else if (count < 0) {
				client.close();
			}
			
		}
	}
	/**
	 * Static, so it uses whichever channel the service last opened; the text is
	 * newline-terminated. Returns false when the message could not be sent.
	 */
	public static boolean sendMessage(CharMessage message) {
		try {
			// Completes a pending non-blocking connect before writing; not yet connected, nothing
			// is sent.
			if (!client.finishConnect())
				return false;
			String sendText = message.toString() + "\n";
			// The buffer holds the whole encoded text.
			ByteBuffer sBuffer = ByteBuffer.allocate(sendText.getBytes("UTF-8").length);
			Charset charset=Charset.forName("UTF-8");
			sBuffer.put(sendText.getBytes(charset));
			sBuffer.flip();
			client.write(sBuffer);
			client.register(selector, SelectionKey.OP_READ);
			return true;

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}
	/**
	 * Returns the telephony device identifier, which is sent as the login message's imei.
	 */
	public String getDeviceId(Context con) {  
	    TelephonyManager tm = (TelephonyManager) con  
	            .getSystemService(Context.TELEPHONY_SERVICE);  
	    return tm.getDeviceId();  
	}  
	
}
