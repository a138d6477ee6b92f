/*
 * Wraps server connection info and hands out RPC proxies for it. getInstance builds the helper,
 * and getPERPC returns a proxy that the proxy base picks by URL type.
 */
package filenet.pe.ejb.client;

import java.io.Serializable;

import javax.security.auth.Subject;

public final class PEEJBServiceHelper implements Serializable
{
   private static final long serialVersionUID = 464L;

   public static String _get_FILE_DATE()
   {
      return "20121107";
   }
   
   public PEServerConnInfo m_peServerInfo = null;

   public PEEJBServiceHelper()
   {

   }
   
   public IClientPERPC getPERPC( boolean refresh, Subject aSubj ) throws Exception   
   {
     // m_peServerInfo must already be set, since the public constructor leaves it null. On a
     // refresh of a stand-alone server, the endpoint is re-resolved before the proxy is built.
     if ( refresh && m_peServerInfo.isStandAlone() )
     {
        m_peServerInfo.getServerEndPointForStandAlone();
     }
     
     return PERPCProxyBase.getInstance( m_peServerInfo, refresh, aSubj );
   }
      
   private PEEJBServiceHelper( PEServerConnInfo rInfo ) throws Exception
   {
      m_peServerInfo = rInfo;
   }
   
   static public PEEJBServiceHelper getInstance( PEServerConnInfo rInfo ) throws Exception
   {
      return new PEEJBServiceHelper( rInfo );
   }
}
