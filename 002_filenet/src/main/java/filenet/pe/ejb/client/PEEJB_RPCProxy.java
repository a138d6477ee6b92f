/*
 * Concrete proxy whose EJB hooks do nothing. Nothing here sets ejbRef, so it stays null and each
 * RPC falls through to the base class's HTTP post.
 */
package filenet.pe.ejb.client;

import filenet.vw.api.VWException;

import javax.security.auth.Subject;

public class PEEJB_RPCProxy extends PERPCProxyBase
{
   public PEEJB_RPCProxy(PEServerConnInfo peServerInfo)
   {
      super(peServerInfo);
   }

   public PEEJB_RPCProxy(PEServerConnInfo peServerInfo, boolean refresh, Subject aSubj)
   {
      super(peServerInfo);
      getInstanceViaEJB(peServerInfo, refresh, aSubj);
   }

   @Override
   public void getInstanceViaEJB(PEServerConnInfo peServerInfo, boolean refresh, Subject aSubj) throws VWException
   {
   }

   @Override
   public Object ejbInvoke(String rpcName, Object[] params) throws Exception
   {
      return null;
   }

}
