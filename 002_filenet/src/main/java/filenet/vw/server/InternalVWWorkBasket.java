package filenet.vw.server;

import java.io.Serializable;

/**
 * A work basket of a queue as the server sends it: the queue it belongs to, its name and its\n * definition as XML.
 */
public class InternalVWWorkBasket implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String queueName;
	private String name;
	private String definitionXML;

	/**
	 * All values are kept as given. The XML is neither parsed nor checked here.
	 */
	public InternalVWWorkBasket(String queueName, String name, String definitionXML)
	{
		this.queueName = queueName;
		this.name = name;
		this.definitionXML = definitionXML;
	}

	public String getQueueName()
	{
		return queueName;
	}

	public String getName()
	{
		return name;
	}

	public String getDefinitionXML()
	{
		return definitionXML;
	}
}
