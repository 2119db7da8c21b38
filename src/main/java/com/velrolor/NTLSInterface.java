/*
 * Wraps a single native security engine to open NTLS connections, either directly or through an
 * Android VPN tun interface. getInstance creates the engine once, and the instance methods call
 * it. createNtlsByTun asks for VPN consent through NtlsVpnActivity, whose result lands in the
 * static isUserPemission flag that a polling loop waits on. createToVpn then connects, reads the
 * tunnel address and route strings, builds the VPN interface with routes and per-app exclusions,
 * and hands its fd to the engine. The connection handle, tun descriptor, server address and stored
 * SRP credentials persist between calls so that reconnectToNtls can repeat the last connect.
 */
package com.velrolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.velrolor.api.NtlsBrokenCallBack;
import com.velrolor.api.NtlsVpnService;
import com.velrolor.api.SecEngineException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class NTLSInterface {
	/**
	 * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
	 */
	private static volatile NTLSInterface ntlsInterface;
	/**
	 * Assigned only in getInstance, before the instance is created, so an instance obtained there
	 * always has an engine.
	 */
	private static SecurityEngine mSecurityEngine;   // 主引擎实例
	/**
	 * Tun interface from establish; closed and nulled by disConnectNtlsServer and closeTunnel, and
	 * replaced on each createToVpn attempt.
	 */
	private ParcelFileDescriptor descriptor = null;
	private NtlsVpnService mVpnService; 
	private VpnService.Builder mBuilder = null;
	/**
	 * Set true only once the engine has accepted the tun fd; it decides whether teardown closes
	 * the descriptor and whether reconnectToNtls rebuilds the VPN.
	 */
	private boolean isConnectWithVpn=false;   
	private Context context;
	/**
	 * Static so NtlsVpnActivity can set it without a reference; the wait loop in createNtlsByTun
	 * polls it.
	 */
	protected static  boolean isUserPemission=false;         //是否获取vpnservice 权限
	/**
	 * Filled by AddAppToNtls; createToVpn turns each entry into addDisallowedApplication on API 21
	 * and above.
	 */
	private ArrayList<String> packageFilterList = new ArrayList<String>();        //不走VPN的应用包名列表
	/**
	 * Routes actually installed on the last built interface, the generated /8 list and the server
	 * routes together.
	 */
	private ArrayList<RouterObj> currentRouterArray;             //当前路由表列表
	private NtlsBrokenCallBack mNtlsBrokenCallBack;               //断链回调
	private String serverIP=null;
	private int serverPort=0; 
	/**
	 * Keeps the createNtlsByTun wait loop running; cleared when consent arrives or by
	 * NtlsVpnActivity on refusal.
	 */
	private boolean ntlsVpnActivityAlive = false;                            //启动VPN 选择界面的状态
	protected String ipString;
	private int connectType=0;//是否srp登录。1：srp登录   0：证书登录 
	private String current_account=null;            //srp登录账号密码
	private String current_password=null;
	private int current_alg=0;
	private boolean current_compress=false;
	/**
	 * Handle of the latest connection. createToVpn reads 0 as none, results between -30000 and 0
	 * count as failures, and reconnectToNtls sets -1 before reconnecting.
	 */
	private long m_LastConnection;
	
				
	/**
	 * If the engine fails to start, -3007 is thrown and no instance is stored, so a later call
	 * tries again.
	 */
	public static NTLSInterface getInstance() throws SecEngineException{
		if (ntlsInterface==null) {
			synchronized (NTLSInterface.class) {
				if (ntlsInterface==null) {
				try {
				mSecurityEngine = SecurityEngine.getInstance();					
				} catch (SecurityEngineException e) {
					throw new SecEngineException(-3007);
				}
					ntlsInterface=new NTLSInterface();
				}
			}
		}
		return ntlsInterface;
	}

	public NTLSInterface() {
	}
	
	public NtlsBrokenCallBack getNtlsBrokenCallBack() {
		return this.mNtlsBrokenCallBack;
	}
	protected void setNtlsBrokenCallBack(NtlsBrokenCallBack mBrokenCallBack) {
		this.mNtlsBrokenCallBack=mBrokenCallBack;
	}
	protected void setNtlsVpnActivityAlive(boolean alive){
		this.ntlsVpnActivityAlive=alive;
	}
	
	protected void ProxyInit() throws SecEngineException {
		try {
			mSecurityEngine.ProxyInit();
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "ProxyInit", mSecEngineException);
			throw mSecEngineException;
		}
	}
	protected int ConnectNTLSServerEx(int proxyHandle, String serverIP,int serverPort, String serverId, int cipherAlg,boolean compressed, String userId, int protocol) throws SecEngineException{
		try {
			return mSecurityEngine.ConnectNTLSServerEx(proxyHandle,
					   serverIP, serverPort, serverId, cipherAlg, compressed, userId,protocol);
		} catch (SecurityEngineException e) {
			// Unlike the other wrappers, this overload drops the engine status and always reports
			// 1215.
			SecEngineException mSecEngineException = new SecEngineException(1215);
			Log.e(GlobalSecurityEngine.TAG, "ConnectNTLSServerEx", mSecEngineException);
			throw mSecEngineException;
		}		
	}
	/**
	 * 关闭NTLS
	 * @throws SecEngineException
	 */
	protected void disConnectNtlsServer() throws SecEngineException{
		// The VPN side is torn down first, only when both the descriptor and the service exist. A
		// close failure throws -3006 before the engine disconnect, leaving isConnectWithVpn true.
		if (isConnectWithVpn) {
			if (descriptor != null&&mVpnService!=null) {
				try {
					descriptor.close();
				} catch (IOException e1) {
					SecEngineException mSecEngineException = new SecEngineException(-3006);
					Log.e(GlobalSecurityEngine.TAG, "CloseTunnel", mSecEngineException);
					throw mSecEngineException;
				}
				mVpnService.stopSelf();
				isConnectWithVpn=false;
				descriptor=null;
			}
		}
		try {
			 // m_LastConnection is not reset here; createToVpn zeroes it after calling this.
			 mSecurityEngine.DisconnectNTLSServer(mSecurityEngine.m_proxyHandle,
					 m_LastConnection);
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "DisconnectNTLSServer", mSecEngineException);
			throw mSecEngineException;
		}
	}
	
	protected long CreateTunnel(String identity)throws SecEngineException {
		try {
			return mSecurityEngine.CreateTunnel(identity);
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "CreateTunnel", mSecEngineException);
			throw mSecEngineException;
		}
	}
	/**
	 * Same VPN teardown as disConnectNtlsServer, followed by closing the given tunnel handle in
	 * place of the connection.
	 */
	protected void closeTunnel(long tunnel) throws SecEngineException {
		if (isConnectWithVpn) {
		    if (descriptor != null&&mVpnService!=null) {
		    	try {
					descriptor.close();
				} catch (IOException e1) {
					SecEngineException mSecEngineException = new SecEngineException(-3006);
					Log.e(GlobalSecurityEngine.TAG, "CloseTunnel", mSecEngineException);
					throw mSecEngineException;
				}
		    	mVpnService.stopSelf();
		    	isConnectWithVpn=false;
		    	descriptor=null;
			}
		}
		try {
		    mSecurityEngine.CloseTunnel(tunnel);
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "CloseTunnel", mSecEngineException);
			throw mSecEngineException;
		}
	}
	/**
	 * 每个应用关联监听一个端口
	 */
	protected int GetNTLSServerPortWithApp(String appID) {
		return mSecurityEngine.GetNTLSServerPortWithApp(appID);
	}
	
	protected int GetNTLSConnectedCount(int proxyHandle) {
		return mSecurityEngine.GetNTLSConnectedCount(proxyHandle);
	}
	protected int GetPolicyFromServer(String vpnIP,int vpnPort) {			
		return mSecurityEngine.GetPolicyFromServer(vpnIP,vpnPort);
	}	
	protected void DestroyNTLSProxy(int proxyHandle)  throws SecEngineException{
		try {
		    mSecurityEngine.DestroyNTLSProxy(proxyHandle);
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "DestroyNTLSProxy", mSecEngineException);
			throw mSecEngineException;
		}
	}
	protected int getM_HttpProxyPort()  throws SecEngineException{
		try {
			// Returns engine integer attribute 17.
			return  mSecurityEngine.GetEngineIntegerAttribute(17);
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "getM_HttpProxyPort", mSecEngineException);
			throw mSecEngineException;
		}
	}
	protected  int getM_SocksProxyPort()  throws SecEngineException{
		try {
			// Returns engine integer attribute 18.
			return  mSecurityEngine.GetEngineIntegerAttribute(18);
		} catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "getM_HttpProxyPort", mSecEngineException);
			throw mSecEngineException;
		}
	}
	public long getLastConnectionHandle(){
		return this.m_LastConnection;
	}
	

	protected String LoginSystemWithChap(String challengeData) throws SecEngineException  {
			try {
				// null is returned only when the challenge and the engine are both null; any other
				// case goes to the engine.
				return (challengeData == null && mSecurityEngine == null)? null:mSecurityEngine.LoginSystemWithChap(challengeData);
			} catch (SecurityEngineException e) {
				SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
				Log.e(GlobalSecurityEngine.TAG, "LoginSystemWithChap", mSecEngineException);
				throw mSecEngineException;
			}
	}

	/**
	 * connectType 0 connects with the given arguments. connectType 1 uses the stored SRP account,
	 * password, algorithm and compress flag, and ignores serverId, cipherAlg, compressed and
	 * userId. Any engine exception is reported as 1215, so the engine's own status is not passed
	 * on.
	 */
	protected void ConnectNTLSServerEx(String serverIP,int serverPort, String serverId, int cipherAlg,boolean compressed, String userId, int protocol) throws SecEngineException {
		try {
			if (this.connectType==0) {
				m_LastConnection=mSecurityEngine.ConnectNTLSServerEx(mSecurityEngine.m_proxyHandle,
				serverIP, serverPort, serverId, cipherAlg, compressed, userId,protocol);
			}else {
				m_LastConnection=Connect2ServerSRP5Ex(serverIP, serverPort, current_account,
						current_password, current_alg, current_compress,protocol);
			}
			// The address is stored before the result check, so a later reconnect reuses it even
			// when the check below throws.
			this.serverIP=serverIP;
			this.serverPort=serverPort;
			// For example, a result of -5 becomes -3002. A result of 0, or one of -30000 or below,
			// passes this check as a handle.
			if (m_LastConnection > -30000 && m_LastConnection < 0) {
				SecEngineException mSecEngineException = new SecEngineException(-3002);
				Log.e(GlobalSecurityEngine.TAG, "ConnectNTLSServerEx", mSecEngineException);
				throw mSecEngineException;
			}
		} catch (SecurityEngineException e) {
			// The -3002 above is a SecEngineException, not a SecurityEngineException, so it is not
			// caught here and reaches the caller unchanged.
			SecEngineException mSecEngineException = new SecEngineException(1215);
			Log.e(GlobalSecurityEngine.TAG, "ConnectNTLSServerEx", mSecEngineException);
			throw mSecEngineException;
		}
	}
	/**
	 * 先启动vpn授权界面，获取权限成功后，请求连接ntls
	 * @param connectIp 服务器ip
	 * @param connectPort 服务器端口
	 */
	protected void createNtlsByTun(Context context,String connectIp,int connectPort) throws SecEngineException {
		this.serverIP=connectIp;
		this.serverPort=connectPort;
		// Reset so that a grant left over from an earlier call cannot end this wait early.
		isUserPemission=false;
		Intent prepareIntent = NtlsVpnService.prepare(context);
		// A null prepare intent means consent is already held, so no activity is shown.
		if (prepareIntent==null) {
			isUserPemission=true;
		}else {
			Intent vpnActivityIntent=new Intent(context, NtlsVpnActivity.class);
			// Android needs NEW_TASK when an activity is started from a context that may not be an
			// Activity.
			vpnActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(vpnActivityIntent);
		}
		ntlsVpnActivityAlive=true;
		// 等待授权界面返回结果
		while (ntlsVpnActivityAlive) {
			try {
				System.out.println("----thread ---"+NTLSInterface.getInstance());
			} catch (SecEngineException e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isUserPemission) {
				ntlsVpnActivityAlive=false;
				Intent intent = new Intent(context, NtlsVpnService.class);
				context.startService(intent);
				// This instance owns the Builder in createToVpn and receives stopSelf at teardown.
				mVpnService = new NtlsVpnService();
				if (mVpnService!=null) {
					createToVpn("", serverIP, serverPort);
					return;
				}
			}
		}
		SecEngineException mSecEngineException = new SecEngineException(-3001);
		Log.e(GlobalSecurityEngine.TAG, "createToVpn", mSecEngineException);
		throw mSecEngineException;
	}	

	/**
	 * 请求连接ntls
	 * @param userId 域或用户id
	 * @param connectIp 服务器ip
	 * @param connectPort 服务器端口
	 */
	protected void createToVpn(String userId,String connectIp,int connectPort) throws SecEngineException {
		// Without a service instance no Builder can be made, so -3001 is thrown before any
		// connect.
		if (mVpnService==null) {
			SecEngineException mSecEngineException = new SecEngineException(-3001);
			Log.e(GlobalSecurityEngine.TAG, "createToVpn", mSecEngineException);
			throw mSecEngineException;
		}
		String routeString=null; 
		ipString=null;
		Boolean success=false;
		// Makes up to three attempts. i counts down, so i == 1 marks the last one, which the
		// fd-attach step checks. Only an fd-attach failure leads to another attempt; every other
		// failure throws at once.
		for (int i=3;i>0;i--) {		
			try {
				// An earlier connection is dropped and zeroed so that each attempt works with a
				// fresh handle.
				if (m_LastConnection!=0) {
					disConnectNtlsServer();
					m_LastConnection=0;
				}
				// Fixed arguments: null server id, the HMAC-SHA1 constant, no compression and
				// protocol 1. In SRP mode ConnectNTLSServerEx swaps in the stored settings.
				ConnectNTLSServerEx(connectIp, connectPort, null,SecurityEngineForNTLS.ALG_MAC_HMAC_SHA1,false, userId,1);
			}  catch (SecurityEngineException e) {
				SecEngineException mSecEngineException = new SecEngineException(1215);
				Log.e(GlobalSecurityEngine.TAG, "createToVpn", mSecEngineException);
				throw mSecEngineException;
			}
			// Unlike the range check inside ConnectNTLSServerEx, this one also rejects a handle of
			// 0.
			if (m_LastConnection<=0&&m_LastConnection>-30000) {
				SecEngineException mSecEngineException = new SecEngineException(-3002);
				Log.e(GlobalSecurityEngine.TAG, "createToVpn", mSecEngineException);
				throw mSecEngineException;
			}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Reads attributes 36 (route list) and 37 (address/prefix) for this connection up
				// to six times, 300 ms apart. The sixth failure throws the engine status. The
				// handle is narrowed to int for this call.
				for (int z=0;z<6;z++) {			
					try {
						routeString=mSecurityEngine.GetStringGlobalStringAttributeNew(36, (int)m_LastConnection);	
						ipString=mSecurityEngine.GetStringGlobalStringAttributeNew(37, (int)m_LastConnection);
						break;
					} catch (SecurityEngineException e) {
						SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
						if (z>=5) {
							Log.e(GlobalSecurityEngine.TAG, "createToVpn", mSecEngineException);
							throw mSecEngineException;
						}
						try {
							Thread.sleep(300);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}				
				// The previous interface is closed before a new one is built; a close error is
				// only printed.
				if (descriptor != null) {
					try {
						descriptor.close();
						descriptor=null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
				
				// A new Builder is made on every attempt, with a fixed session name and one DNS
				// server.
				mBuilder = mVpnService.new Builder();
				mBuilder.setSession("NtlsVpnService");
				mBuilder.addDnsServer("8.8.8.8");
				
				
				try {
					if (ipString == null) {
						SecEngineException mSecEngineException = new SecEngineException(-3002);
						Log.e(GlobalSecurityEngine.TAG, "createToVpn", mSecEngineException);
						throw mSecEngineException;
					}
					String ip=ipString.split("/")[0];
					int prefixLength=Integer.valueOf(ipString.split("/")[1]);
					mBuilder.addAddress(InetAddress.getByName(ip), prefixLength);
				} catch (UnknownHostException e) {
					SecEngineException mSecEngineException = new SecEngineException(-3003);
					Log.e(GlobalSecurityEngine.TAG, "createToVpn", mSecEngineException);
					throw mSecEngineException;
				}
				// A null result, from a null route string or one without CRLF, leads to -3004.
				ArrayList<RouterObj> routerArray = ParseResponseStr(routeString);
				if (routerArray == null) {
					SecEngineException mSecEngineException = new SecEngineException(-3004);
					Log.e(GlobalSecurityEngine.TAG, "createToVpn", mSecEngineException);
					throw mSecEngineException;
				}else {

					currentRouterArray =new ArrayList<RouterObj>();
					for (int i1 = 0; i1 < routerArray.size(); i1++) {
						String globalIp=routerArray.get(i1).getIp();
						if (globalIp.equals("0.0.0.0")) {
							currentRouterArray=getRouterArray();
							routerArray.remove(i1);
						}
					}
					for (int i1 = 0; i1 < routerArray.size(); i1++) {
						RouterObj routerObj=routerArray.get(i1);					
						String globalIp=routerObj.getIp();
						String startIp1=globalIp.split("\\.")[0];
						if (routerObj.getType()==2) {
							for (int j = 0; j < currentRouterArray.size(); j++) {
								String startIp2=currentRouterArray.get(j).getIp().split("\\.")[0];
								if(startIp1.equals(startIp2) ){
									currentRouterArray.remove(j);
								}
							}
						}
					}
					String[] serverStrings=connectIp.split("\\.");
					for (int j = 0; j < currentRouterArray.size(); j++) {
						String startIp2=currentRouterArray.get(j).getIp().split("\\.")[0];
						if(serverStrings[0].equals(startIp2) ){
							currentRouterArray.remove(j);
						}
					}
					for (int i1 = 0; i1 < currentRouterArray.size(); i1++) {
						String prefixStr = Long.toBinaryString(ipToLong(currentRouterArray.get(i1).getMask()));
						int prefix = prefixStr.replace("0", "").length();
						mBuilder.addRoute(currentRouterArray.get(i1).getIp(), prefix);
					}
					// Server routes are added, except one whose IP equals the server address, and
					// appended to currentRouterArray so that getCurrentRouterArray shows every
					// installed route.
					for(int i1 = 0; i1 < routerArray.size(); i1++) {
						RouterObj routerObj=routerArray.get(i1);
						if (!routerObj.getIp().equals(connectIp)) {
							String prefixStr = Long.toBinaryString(ipToLong(routerObj.getMask()));
							int prefix = prefixStr.replace("0", "").length();
							mBuilder.addRoute(routerArray.get(i1).getIp(), prefix);
							currentRouterArray.add(routerArray.get(i1));
						}
					}
				}
				for (int i1 = 0; i1 < packageFilterList.size(); i1++) {
					// addDisallowedApplication exists from API 21, hence SDK_INT > 20. An unknown
					// package name is printed and skipped.
					if (Build.VERSION.SDK_INT>20) {
					try {
						mBuilder.addDisallowedApplication(packageFilterList.get(i1));
				  } catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				  }
				}
				}
								
				if (Build.VERSION.SDK_INT>20) {
					try {
						// On API 21 and above this one fixed package is always kept out of the
						// tunnel as well.
						mBuilder.addDisallowedApplication("com.velrolor.ntlsdemo"); 
				     }catch (PackageManager.NameNotFoundException e) {
					    e.printStackTrace();
				     }
				}
				// establish returns null when the app is not prepared for VPN, which becomes
				// -3005.
				descriptor = mBuilder.establish();
				if (descriptor!=null) {
					int tunFd = descriptor.getFd();
					int k=0;
					// Attaches the tun fd to the engine, trying up to six times 300 ms apart. If
					// all six fail, success stays false and the next attempt starts; on the last
					// attempt the tun fd, which teardown skips, is closed and the status thrown.
					while (k<6) {
						try {
							mSecurityEngine.AddNTLSProxyModuleEx2(mSecurityEngine.m_proxyHandle, 0, 5, "", 0, 0, 0, tunFd, "");
							success=true;
							break;
						} catch (SecurityEngineException e) {
							SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
							try {
								Thread.sleep(300);
								k++;
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (k>=6&&i==1) {
								try {
									descriptor.close();
									descriptor=null;
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								Log.e(GlobalSecurityEngine.TAG, "createToVpn", mSecEngineException);
								throw mSecEngineException;
							}
						}
					}
					// On success the descriptor stays open for teardown to close. On failure
					// before the last attempt the loop goes on, and the next attempt closes this
					// descriptor before building a new one.
					if (success) {
						isConnectWithVpn=true;
						return;
					}
					isConnectWithVpn=false;
				}else {					
					SecEngineException mSecEngineException = new SecEngineException(-3005);
					Log.e(GlobalSecurityEngine.TAG, "createToVpn", mSecEngineException);
					throw mSecEngineException;
				}
		}
	}
		
	/**
	 * 只让指定包名的应用走NTLS，其余已安装应用加入过滤列表
	 * @param appList 走NTLS的应用包名
	 */
	protected void AddAppToNtls(Context context,ArrayList<String> appList) {
		// The list is rebuilt each call: every installed package missing from appList is excluded,
		// so installed a, b, c with appList b excludes a and c. A null or empty appList leaves the
		// list empty, excluding nothing, and the change applies at the next createToVpn.
		packageFilterList.clear();
		ArrayList<String> packageList = queryAppInfo(context);
		if (packageList.size()>0&&appList!=null&&appList.size()>0) {
			for (int i = 0; i < packageList.size(); i++) {
				boolean found=false;
				for (int j = 0; j < appList.size(); j++) {
					if (appList.get(j).equals(packageList.get(i))) {
						found=true;
						break;
					}					
				}
				if (!found) {
					packageFilterList.add(packageList.get(i));
				}
			}
		}
	}
	
	/**
	 * ntls断线重连中，内部重连使用
	 */
	public void reconnectToNtls() {
		// The -1 is nonzero, so on the VPN path createToVpn disconnects it before connecting
		// again. Failures are only printed, not passed on.
		this.m_LastConnection=-1;
		try {
			if (isConnectWithVpn) {
				createToVpn("", this.serverIP, this.serverPort);
			}else {
				ConnectNTLSServerEx(this.serverIP, this.serverPort, null,SecurityEngineForNTLS.ALG_MAC_HMAC_SHA1,false, "",1);
			}
		}  catch (SecEngineException e) {
			e.printStackTrace();
		}
	}
	
	protected int reportDeviceId(String pDevId, int iIdlen) {
		// This and the policy calls below act on the latest connection handle.
		return mSecurityEngine.reportDeviceId(m_LastConnection, pDevId, iIdlen);
	}
	protected int addRoutePolicy(String policy) {
		return mSecurityEngine.addRoutePolicy(policy,this.m_LastConnection);
	}
	protected int delRoutePolicy(String policy) {
		return mSecurityEngine.delRoutePolicy(policy,this.m_LastConnection);
	}
	private  void ClearRoute() {
		mSecurityEngine.clearRoute(this.m_LastConnection);
	}
	protected String getServerRoute() {
		return mSecurityEngine.serverRoute();
	}
			
	/**
	 * Transparent activity that asks for VPN consent and reports the answer through the static
	 * flag and ntlsVpnActivityAlive of the singleton.
	 */
	protected static class NtlsVpnActivity extends Activity {
		public NtlsVpnActivity() {
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent prepareIntent = NtlsVpnService.prepare(NtlsVpnActivity.this);
			getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
			// If consent is needed, the system dialog is shown and the answer arrives in
			// onActivityResult; otherwise consent is recorded at once and the activity closes.
			if (prepareIntent != null) {
				stopService(prepareIntent);
				startActivityForResult(prepareIntent, 0);
			}else {
				try {
					NTLSInterface.getInstance();
					NTLSInterface.isUserPemission=true;
				} catch (SecEngineException e) {
					e.printStackTrace();
				}
				NtlsVpnActivity.this.finish();
			}
		}

		@Override
		protected void onActivityResult(int request, int result, Intent data) {
			super.onActivityResult(request, result, data);
			// On RESULT_OK the flag is set, and the polling loop notices it within about a second.
			// Any other result clears the flag and ends the wait, which makes createNtlsByTun
			// throw -3001. If getInstance fails, nothing is changed.
			if (result == Activity.RESULT_OK) {
				try {
					System.out.println("----thread 2222222---"+NTLSInterface.getInstance());
				} catch (SecEngineException e) {
					e.printStackTrace();
				}
				try {
					NTLSInterface.getInstance();
					NTLSInterface.isUserPemission=true;
				} catch (SecEngineException e) {
					e.printStackTrace();
				}
			}else {
				try {
					NTLSInterface.getInstance();
					NTLSInterface.isUserPemission=false;
					NTLSInterface.getInstance().setNtlsVpnActivityAlive(false);       
				} catch (SecEngineException e) {
					e.printStackTrace();
				}
			}
			NtlsVpnActivity.this.finish();
		}
	}
	/**
	 * One route entry. Type comes from the seventh field of a server line, and generated entries
	 * keep 0.
	 */
	protected static class RouterObj {
		public String Ip;
		public String Mask;
		public int Type;
		public RouterObj() {
		}
		public String getIp() {
			return Ip;
		}
		public void setIp(String ip) {
			Ip = ip;
		}
		public String getMask() {
			return Mask;
		}
		public void setMask(String mask) {
			Mask = mask;
		}
		public int getType() {
			return Type;
		}
		public void setType(int type) {
			Type = type;
		}
	}

	
	private static ArrayList<RouterObj> getRouterArray() {
		ArrayList<RouterObj> RouterArray = new ArrayList<>();
		for (int i = 1; i < 224; i++) {
			if (i==127) {
				continue;
			}
			String startIp=String.valueOf(i);
			String RouterIp = startIp + ".0.0.0";
			RouterObj routerData = new RouterObj();
			routerData.setIp(RouterIp);
			routerData.setMask("255.0.0.0");
			RouterArray.add(routerData);
		}
		return RouterArray;
	}
	/**
	 * Splits on CRLF into lines and on single spaces into fields: field 1 is the IP, field 2 the
	 * mask and field 6 the integer type. It returns null unless the text holds at least one CRLF.
	 */
	private ArrayList<RouterObj> ParseResponseStr(String str){
		if (str != null && str.contains("\r\n")) {
			ArrayList<RouterObj> RouterArray = new ArrayList<RouterObj>();
			String[] addressList = str.split("\r\n");
			for (int i = 0; i < addressList.length; i++) {
				String[] fields = addressList[i].split(" ");
				if (fields.length > 0) {
					RouterObj mRouterObj = new RouterObj();
					mRouterObj.setIp(fields[1]);
					mRouterObj.setMask(fields[2]);
					mRouterObj.setType(Integer.valueOf(fields[6]));
					RouterArray.add(mRouterObj);
				}
			}
			return RouterArray;
		}else {
			return null;
		}		
	}
	private long ipToLong(String strIP){
        long[] ip = new long[4];
        //先找到IP地址字符串中.的位置
        int position1 = strIP.indexOf(".");
        int position2 = strIP.indexOf(".", position1 + 1);
        int position3 = strIP.indexOf(".", position2 + 1);
        //将每个.之间的字符串转换成整型
        ip[0] = Long.parseLong(strIP.substring(0, position1));
        ip[1] = Long.parseLong(strIP.substring(position1 + 1, position2));
        ip[2] = Long.parseLong(strIP.substring(position2 + 1, position3));
        ip[3] = Long.parseLong(strIP.substring(position3 + 1));
        return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
    }	
	/**
	 * Collects the package names of all installed packages, queried with flags 0.
	 */
	private ArrayList<String> queryAppInfo(Context ctx) {
		 ArrayList<String> packageList=new ArrayList<>();
		 PackageManager pm = ctx.getPackageManager();  
		 List<PackageInfo> packages = pm.getInstalledPackages(0);
	        for (int i=0; i<packages.size(); i++) {
	            PackageInfo packageInfo = packages.get(i);
	            String pkgName = packageInfo.packageName;
	            packageList.add(pkgName);
	        }	 
		return packageList;  
	}
	
	/*
	 * ntls SRP log in basis api Start----
	 */
	protected long Connect2ServerSRP5Ex(String serverIP,int serverPort,String userName, String passWord,int cipherAlg, boolean compressed, int protocol)throws SecEngineException{
		// Fixed parameter text passed verbatim to the engine together with its length and the
		// constant 1.
		String paramfile = "fid 4\nfp 82434016654578246444830763105245969129603161266935169637912592173415460324733\norder 82434016654578246444830763105245969129316048019845143771873730126023764135717\na 0\nb 5\necp 4\nkdf 16512\ng [10371068904718592405283789216100605118758028153015845834803028547048992041731,48865726653847051402969947819567663350410067426146405171313825373596401854217]\n";
		try {
			return mSecurityEngine.Connect2ServerSRP5Ex(serverIP, serverPort,
					userName, passWord, 1,paramfile,paramfile.length(), cipherAlg, compressed, protocol);
		}catch (SecurityEngineException e) {
			SecEngineException mSecEngineException = new SecEngineException(e.getStatus());
			Log.e(GlobalSecurityEngine.TAG, "Connect2ServerSRP5Ex", mSecEngineException);
			throw mSecEngineException;
		}
	}
	protected int ProxyChangeSrpPasswd(String oldPass, String newPass) {
		// Acts on the latest connection handle.
		return mSecurityEngine.ProxyChangeSrpPasswd(m_LastConnection, oldPass, newPass);
	}
	/**
	 * Stays null until createToVpn has reached the route step at least once.
	 */
	protected ArrayList<RouterObj> getCurrentRouterArray() {
		return currentRouterArray;
	}
	
	/**
	 * Stores the SRP credentials so that this connect and every later reconnect take the SRP path.
	 * Nothing in this class sets connectType back to 0.
	 */
	protected void ConnectNTLSServerWithSRP5Ex(Context context, String account, String password ,String serverIP, int serverPort, int cipherAlg, boolean compressed) throws SecEngineException{
		this.connectType = 1;
		this.current_account = account;
		this.current_password = password;
		this.current_alg = cipherAlg;
		this.current_compress = compressed;
		createNtlsByTun(context,serverIP,serverPort);
	}
	/**
	 * Sets SRP mode and connects without a VPN. With connectType 1, ConnectNTLSServerEx uses the
	 * stored account, algorithm and compress flag.
	 */
	protected void ConnectNTLSServerWithSRP5(String account, String password ,String serverIP, int serverPort, int cipherAlg, boolean compressed, int protocol) throws SecEngineException{
		this.connectType = 1;
		this.current_account = account;
		this.current_password = password;
		this.current_alg = cipherAlg;
		this.current_compress = compressed;
		ConnectNTLSServerEx(serverIP, serverPort,null, current_alg, current_compress, "", protocol);
	}

}
