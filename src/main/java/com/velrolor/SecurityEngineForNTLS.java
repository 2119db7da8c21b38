/*
 * Opens NTLS tunnels through a native security engine and can route device traffic through an
 * Android VPN interface tied to such a tunnel. A single shared instance keeps the handle of the
 * last tunnel opened by ConnectNTLSServerEx, which the no-argument CloseTunnel and createToVpn
 * reuse. For VPN use, doPrepareForVpn gets the user's consent and openVpnService must run before
 * createToVpn, which otherwise throws -3001. createToVpn connects, reads the server-assigned
 * address and routes, builds the interface and hands its file descriptor to the engine's proxy
 * module. Engine failures are rethrown as SecEngineException carrying the engine status or a local
 * code.
 */
package com.velrolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.velrolor.api.NtlsVpnService;
import com.velrolor.api.SecEngineException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class SecurityEngineForNTLS extends SecurityEngineParent
{
	/**
	 * Passed as the cipher argument when createToVpn connects.
	 */
	public static final int ALG_MAC_HMAC_SHA1		= -536733551;
	
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly constructed
	 * object.
	 */
	private static volatile SecurityEngineForNTLS mSecurityEngineForNTLS = null;
	/**
	 * Handle from the last ConnectNTLSServerEx call; createToVpn treats 0 as no open tunnel.
	 */
	private long m_LastConnection;
	
	private SecurityEngineForNTLS() 
	{}

	public long getLastConnectionHandle()
	{
		return m_LastConnection;
	}

    /**
     * Returns null without calling the engine when the key number or engine is null; engine errors
     * are logged and rethrown with the same status.
     */
    public String LoginSystemWithChap(String pstrKeyNo) throws SecEngineException
    {
    	String strRet = null;
       	if(pstrKeyNo == null || mSecurityEngine == null)
       	{
       		return null;
       	}
    	try{
    		strRet = mSecurityEngine.LoginSystemWithChap(pstrKeyNo);
    	}catch(SecurityEngineException se){	    	
    		SecEngineException e = new SecEngineException(se.getStatus());
	    	Log.e(TAG, "LoginSystemWithChap", e);
	    	throw e;
    	}
    	return strRet;
    }
    
	/**
	 * The unsynchronized check is the fast path; the recheck under the class lock ensures only one
	 * instance is created when threads race.
	 */
	public static SecurityEngineForNTLS getInstance()
	{
		if (mSecurityEngineForNTLS == null) 
		{
			synchronized (SecurityEngineForNTLS.class) 
			{
				if (mSecurityEngineForNTLS == null) 
				{
					mSecurityEngineForNTLS = new SecurityEngineForNTLS();
				}
				
			}
		}
		return mSecurityEngineForNTLS;
	}

    
    /**
     * Records the returned handle so the no-argument CloseTunnel and createToVpn act on this
     * tunnel; engine exceptions propagate unchanged.
     */
    public long ConnectNTLSServerEx(String psSvrIP, 
								   int wSvrPort, 
								   String pbSvrCertBlob, 
								   int nCipherArith,	   
								   boolean  bNegotiate,
								   String pstrLoginName, 
								   int nProtocol) throws SecurityEngineException
	{
    	m_LastConnection = mSecurityEngine.ConnectNTLSServerEx(mSecurityEngine.m_proxyHandle, psSvrIP,wSvrPort, pbSvrCertBlob, nCipherArith, bNegotiate,pstrLoginName,nProtocol);
    	return m_LastConnection;
	}

    /**
     * Unlike the Ex variant, the handle is not recorded, so the no-argument CloseTunnel does not
     * target this tunnel.
     */
    public long ConnectNTLSServer(String psSvrIP,
			   int wSvrPort,
			   String pbSvrCertBlob,
			   int nCipherArith,
			   boolean  bNegotiate,
			   String pstrLoginName) throws SecurityEngineException
{
		return mSecurityEngine.ConnectNTLSServer(mSecurityEngine.m_proxyHandle, psSvrIP, wSvrPort, pbSvrCertBlob, nCipherArith, bNegotiate,pstrLoginName);
}

	public int GetPolicyFromServer(String strIp , int port)
	{
		return	mSecurityEngine.GetPolicyFromServer(strIp,port);
	}
	public int GetNTLSServerPortWithApp(String applicationid)
	{
		return mSecurityEngine.GetNTLSServerPortWithApp(applicationid);
	}

	public int GetNTLSConnectedCount(int proxy_handle)
	{
		return mSecurityEngine.GetNTLSConnectedCount(proxy_handle);
	}
	
	/**
	 * In VPN mode the interface descriptor is closed and the service stopped before the engine
	 * tunnel; if closing the descriptor fails, -3006 is thrown and the engine tunnel stays open.
	 */
	public void CloseTunnel(long lTunnelID) throws SecEngineException
	{
		if(isConnectWithVpn)
		{
			if(descriptor != null && mVpnService != null)
			{
				try
				{
					descriptor.close();
				}catch (IOException e)
				{
					SecEngineException e2 = new SecEngineException(-3006);
			      	Log.e(TAG, "CloseTunnel", e2);
			      	throw e2;
				}
				mVpnService.stopSelf();
			}
		}
		try
		{
			mSecurityEngine.CloseTunnel(lTunnelID);
		}catch(SecurityEngineException e1){	    	
    		SecEngineException e = new SecEngineException(e1.getStatus());
	      	Log.e(TAG, "CloseTunnel", e);
	      	throw e;
    	}
	}
	
	/**
	 * Same sequence as CloseTunnel(long) but for the last recorded handle; m_LastConnection keeps
	 * its value afterwards.
	 */
	public void CloseTunnel() throws SecEngineException
	{
		if(isConnectWithVpn)
		{
			if(descriptor != null && mVpnService != null)
			{
				try
				{
					descriptor.close();
				}catch (IOException e)
				{
					SecEngineException e2 = new SecEngineException(-3006);
			      	Log.e(TAG, "CloseTunnel", e2);
			      	throw e2;
				}
				mVpnService.stopSelf();
			}
		}
		try
		{
			mSecurityEngine.CloseTunnel(m_LastConnection);
		}catch(SecurityEngineException e1){	    	
    		SecEngineException e = new SecEngineException(e1.getStatus());
	      	Log.e(TAG, "CloseTunnel", e);
	      	throw e;
    	}
	}
	
	/**
	 * Interface built by createToVpn; closed before each rebuild and by CloseTunnel.
	 */
	private ParcelFileDescriptor descriptor = null;
	private NtlsVpnService mVpnService;
    private VpnService.Builder mBuilder = null;
	private boolean isConnectWithVpn = false;
	
	/**
	 * True means consent is needed and the system dialog was launched, so the caller must wait for
	 * onActivityResult with requestCode; false means consent is already granted.
	 */
	public boolean doPrepareForVpn(Activity activity, int requestCode)
	{
		Intent prepareIntent = NtlsVpnService.prepare(activity);
		if (prepareIntent != null) 
		{
			activity.stopService(prepareIntent);
			activity.startActivityForResult(prepareIntent, requestCode);
			return true;
		} 
		else 
		{
			return false;
		}
	}

	public NtlsServiceCallBack mNtlsServiceCallBack;

	/**
	 * Starts the service by intent and also constructs an instance whose inner Builder createToVpn
	 * uses; the callback is stored for later notification.
	 */
	public boolean openVpnService(Context context, NtlsServiceCallBack ntlsServiceCallBack)
	{
		Intent intent = new Intent(context, NtlsVpnService.class);
		context.startService(intent);
		mVpnService = new NtlsVpnService();
		if(mVpnService != null)
		{
			mNtlsServiceCallBack = ntlsServiceCallBack;
		}
		else
		{
			return false;
		}
		return true;
	}

	public interface NtlsServiceCallBack
	{
		void ntlsBrokenCallBack();
	}

	public void createToVpn(String userId , String connectIp , int connectPort) throws SecEngineException
	{
		// Each attempt connects, reads attributes, rebuilds the interface and tries to attach the
		// proxy module.
		int count = 3;
		if(mVpnService == null)
		{
		  	SecEngineException e2 = new SecEngineException(-3001);
		  	Log.e(TAG, "createToVpn", e2);
		  	throw e2;
		}
		isConnectWithVpn = true;
		String ipAddString = null;
		String routeString = null;
		Boolean proxyModuleAdded = false;
		// Up to three attempts to connect and set up the VPN interface
		while(count > 0){
			try
			{
				// Closes the previous tunnel first so each attempt starts with exactly one open
				// tunnel.
				if (m_LastConnection != 0) 
				{
					CloseTunnel(m_LastConnection);
					m_LastConnection = 0;
				}
				ConnectNTLSServerEx(connectIp, connectPort, null, ALG_MAC_HMAC_SHA1, false, userId, 0);
			}catch(SecurityEngineException se2){	    	
			  	SecEngineException e = new SecEngineException(1215);
			  	Log.e(TAG, "createToVpn", e);
			  	throw e;
	    	}
			// Handles in (-30000, 0] count as failure; for example 0 throws 1215, while -30000 or
			// any positive handle continues.
			if(m_LastConnection <= 0 && m_LastConnection > -30000)
			{
			  	SecEngineException e = new SecEngineException(1215);
			  	Log.e(TAG, "createToVpn", e);
			  	throw e;
			}

			try
			{
				// Gives the server two seconds before its attributes are queried.
				Thread.sleep(2000);
			}catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			int attributeTries = 0;
			// Up to six tries, 300 ms apart; both attributes are re-read after any failure, and
			// the sixth failure rethrows the engine status.
			while (attributeTries < 6) 
			{
			    try
			    {
					routeString  = GetGlobalRouteAttribute((int) m_LastConnection);
					ipAddString = GetGlobalAddressAttribute((int) m_LastConnection);
					break;
				}catch(SecurityEngineException err)
				{	    	
			    	SecEngineException e = new SecEngineException(err.getStatus());
				    attributeTries++;
				    if (attributeTries >= 6)
				    {
					    Log.e(TAG, "openVpn", e);
					  	throw e;
					} 
					else
					{
					    try
					    {
							Thread.sleep(300);
						}catch(InterruptedException e2)
						{
							e2.printStackTrace();
						}
					}
		    	}
			}

		    // Closes the old interface so a rebuild does not leave two established.
		    if(descriptor != null)
			{
		    	try
					{
						descriptor.close();
						descriptor = null;
					} catch (IOException e1)
					{
						e1.printStackTrace();
					}
			}
			
		    // Builder is an inner class of VpnService, so it needs the service instance created in
		    // openVpnService.
		    mBuilder = mVpnService.new Builder();
			mBuilder.setSession("NtlsVpnService");
			
			if (ipAddString != null) 
			{
				String ip = ipAddString.split("/")[0];
				int prefixLength = Integer.valueOf(ipAddString.split("/")[1]);
				try
				{
					mBuilder.addAddress(InetAddress.getByName(ip), prefixLength);

			    }catch(UnknownHostException e)
				{	    	
		        	SecEngineException e2 = new SecEngineException(-3003);
			      	Log.e(TAG, "createToVpn", e2);
			      	throw e2;
		    	}
			}
		
			// A null route string or one without CRLF yields null and -3004.
			ArrayList<RouterObj> routerArray = ParseResponseStr(routeString);
			
			if(routerArray == null)
			{
			  	SecEngineException e = new SecEngineException(-3004);
			  	Log.e(TAG, "createToVpn", e);
			  	throw e;
			}
		
			ArrayList<RouterObj> classARouterArray = new ArrayList<RouterObj>();
			
			// A default route is replaced by one route per class A network
			for (int i = 0; i < routerArray.size(); i++) 
			{
			    	
			    String globalIp = routerArray.get(i).getIp();
			    if (globalIp.equals("0.0.0.0")) 
			    {
			    	classARouterArray = getRouterArray();
					// The default route itself is dropped so it is never added as a route.
					routerArray.remove(i);
				}
			}
		
			for (int i = 0; i < routerArray.size(); i++) 
			{
				RouterObj routerObj = routerArray.get(i);
				String globalIp = routerObj.getIp();	
				String firstOctet = globalIp.split("\\.")[0];
				if (routerObj.getType() == 2) 
				{
					for(int k = 0 ; k < classARouterArray.size() ; k++)
					{
						String classAIp = classARouterArray.get(k).getIp();
						String classAOctet = classAIp.split("\\.")[0];
						if(firstOctet.equals(classAOctet))
						{
							classARouterArray.remove(k);
						}
					}
				}
			}	
				
			// Keep the server's own network out of the tunnel
			String[] connectIpOctets = connectIp.split("\\.");
			
			for (int k = 0 ; k < classARouterArray.size() ; k++) 
			{
				String classAIp = classARouterArray.get(k).getIp();					
				String classAOctet = classAIp.split("\\.")[0];					
				if(connectIpOctets[0].equals(classAOctet))
				{
					classARouterArray.remove(k);    
				}
			}
				
			for (int i = 0; i < routerArray.size(); i++) 
			{
				RouterObj routerObj = routerArray.get(i);
				// A route whose address equals the server address is skipped so traffic to the
				// server stays off the tunnel.
				if (!(routerObj.getIp().equals(connectIp)))
				{
					// Prefix length is the number of set bits in the mask
					String maskBits = Long.toBinaryString(ipToLong(routerObj.getMask()));
					String maskOnes = maskBits.replace("0", "");
					int prefix = maskOnes.length();
					mBuilder.addRoute(routerArray.get(i).getIp(), prefix);
				}
			}
		
			for (int j = 0; j < classARouterArray.size(); j++) 
			{
				String maskBits = Long.toBinaryString(ipToLong(classARouterArray.get(j).getMask()));
				String maskOnes = maskBits.replace("0", "");
				int prefix = maskOnes.length();
				mBuilder.addRoute(classARouterArray.get(j).getIp(), prefix);	
			}

			// establish returns null when VPN permission is missing or revoked, which becomes
			// -3005.
			descriptor = mBuilder.establish();
			
			if(descriptor == null)
			{
				SecEngineException e2 = new SecEngineException(-3005);
			  	Log.e(TAG, "createToVpn", e2);
			  	throw e2;
			}else
			{
				int fd = descriptor.getFd();
				int proxyTries = 0;
				while(proxyTries < 6)
				{
					try
					{
						// Hands the interface descriptor to the engine's proxy module, retrying
						// six times 300 ms apart.
						mSecurityEngine.AddNTLSProxyModuleEx2(mSecurityEngine.m_proxyHandle, 0, 5, "", 0 , 0, 0, fd, "");
						proxyModuleAdded = true;
						break;
					}catch(SecurityEngineException se)
					{	    	
				    	SecEngineException e = new SecEngineException(se.getStatus());
				    	try{
							Thread.sleep(300);
							proxyTries ++;
						}catch(InterruptedException e1){
							e1.printStackTrace();
				    }
				    	// The sixth failure of the last attempt rethrows the engine status.
				    	if(proxyTries >= 6 && count == 1)
				    	{
						    Log.e(TAG, "createToVpn", e);
						    throw e;
				    	}
	        	}
				}
				// Success ends the outer loop; otherwise count drops and the whole sequence
				// repeats, reconnecting after closing the current tunnel.
				if(proxyModuleAdded)
				{
				break;
				}
			}
			count --;
		}
		
	}
	
	/**
	 * Each CRLF-separated line is split on spaces: field 1 is the address, 2 the mask, 6 the
	 * numeric type; a line with fewer than seven fields throws.
	 */
	private ArrayList<RouterObj> ParseResponseStr(String paramString) 
	{
		if ((paramString == null) || (!(paramString.contains("\r\n")))) 
		{
			return null;
		}
		ArrayList<RouterObj> array = new ArrayList<RouterObj>();
		String[] addressList = paramString.split("\r\n");
		for(int i = 0 ; i < addressList.length ; i++)
		{
			String address = addressList[i];
			String[] fields = address.split(" ");
			if(fields.length > 0)
			{
				RouterObj mRouterObj = new RouterObj();
				mRouterObj.setIp(fields[1]);
				mRouterObj.setMask(fields[2]);
				mRouterObj.setType(Integer.valueOf(fields[6]));
				array.add(mRouterObj);
			}
		}
		return array;
	}
	
	public long ipToLong(String strIP) 
	{
		long[] ip = new long[4];
		int position1 = strIP.indexOf(".");
		int position2 = strIP.indexOf(".", position1 + 1);
		int position3 = strIP.indexOf(".", position2 + 1);
		ip[0] = Long.parseLong(strIP.substring(0, position1));
		ip[1] = Long.parseLong(strIP.substring(position1 + 1, position2));
		ip[2] = Long.parseLong(strIP.substring(position2 + 1, position3));
		ip[3] = Long.parseLong(strIP.substring(position3 + 1));

		return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
	}
	
	/**
	 * Builds /8 routes for first octets 1 through 223 except 127, 222 entries, each with type 0.
	 */
	public ArrayList<RouterObj> getRouterArray()
	{
		ArrayList<RouterObj> RouterArray = new ArrayList<RouterObj>();
		int i = 1;
		String Mask = "255.0.0.0";
		while (i < 224)
		{			
			if(i != 127)
			{
				String startIp = String.valueOf(i);
				String RouterIp = startIp + ".0.0.0";
				RouterObj routerData = new RouterObj();
				routerData.setIp(RouterIp);
				routerData.setMask(Mask);
				RouterArray.add(routerData);
			}
			i++;
		}
		return RouterArray; 
	}
	
	/**
	 * One parsed or generated route; as an inner class it needs an enclosing engine instance.
	 */
	public class RouterObj{
		
		public String Ip;
		public String Mask;
		public int Type;
		
		public String getIp()
		{
			return Ip;
		}

		public void setIp(String ip)
		{
			Ip = ip;
		}

		public String getMask()
		{
			return Mask;
		}

		public void setMask(String mask)
		{
			Mask = mask;
		}
		
		public int getType()
		{
			return Type;
		}

		public void setType(int Type){
			this.Type = Type;
		}
	}
	}
