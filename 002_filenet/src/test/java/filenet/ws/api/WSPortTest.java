/*
 * Both tests write a minimal WSDL into a temporary folder and read it through WSDefinition. The
 * first gets the only port of the Calc service through WSService and queries its endpoint, binding
 * operations and port type. The second uses an empty definition as the owner of WSDefinedElement
 * objects that wrap Axis collection elements, and checks the type names they report.
 */
package filenet.ws.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.namespace.QName;

import org.apache.axis.wsdl.symbolTable.BaseType;
import org.apache.axis.wsdl.symbolTable.CollectionElement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A port of a read WSDL: its SOAP endpoint, its binding's operations (overloads told apart by
 * their input and output names) and the port type it supports; the type name of a collection
 * element.
 */
class WSPortTest
{
	@Test
	void portOfAReadDefinition(@TempDir Path dir) throws Exception
	{
		Path wsdl = dir.resolve("calc.wsdl");
		// The two operations share the name add and differ only in their input and output names.
		// All their messages point at the one empty message m.
		Files.writeString(wsdl, "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
			+ " xmlns:tns=\"urn:calc\" targetNamespace=\"urn:calc\">"
			+ "<message name=\"m\"/>"
			+ "<portType name=\"CalcPT\">"
			+ "<operation name=\"add\"><input name=\"addInt\" message=\"tns:m\"/><output name=\"addIntR\" message=\"tns:m\"/></operation>"
			+ "<operation name=\"add\"><input name=\"addDec\" message=\"tns:m\"/><output name=\"addDecR\" message=\"tns:m\"/></operation>"
			+ "</portType>"
			+ "<binding name=\"CalcB\" type=\"tns:CalcPT\"><soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
			+ "<operation name=\"add\"><input name=\"addInt\"/><output name=\"addIntR\"/></operation>"
			+ "<operation name=\"add\"><input name=\"addDec\"/><output name=\"addDecR\"/></operation>"
			+ "</binding>"
			+ "<service name=\"Calc\"><port name=\"CalcPort\" binding=\"tns:CalcB\"><soap:address location=\"http://localhost:9080/calc\"/></port></service>"
			+ "</definitions>");
		WSDefinition def = new WSDefinition(wsdl.toString());
		// The service QName uses the target namespace urn:calc, and CalcPort is the only port, so
		// index 0 is that port.
		WSPort port = new WSService(def, def.getDefinition().getService(new javax.xml.namespace.QName("urn:calc", "Calc"))).getPorts()[0];

		assertEquals("http://localhost:9080/calc", port.getEndpoint());
		// A lookup by name alone returns both overloads.
		assertEquals(2, port.getBindingOperations("add").length);
		assertEquals("addDec", port.getBindingOperation("add", "addDec", "addDecR").getInputName());
		// The input of one overload paired with the output of the other matches neither, so the
		// result is null.
		assertNull(port.getBindingOperation("add", "addDec", "addIntR"));
		// Matched by the local name CalcPT, which the binding's type tns:CalcPT refers to.
		assertTrue(port.isSupportingPortType("CalcPT"));
	}

	@Test
	void typeNameOfACollectionElement(@TempDir Path dir) throws Exception
	{
		Path wsdl = dir.resolve("empty.wsdl");
		Files.writeString(wsdl, "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"urn:calc\"/>");
		WSDefinition def = new WSDefinition(wsdl.toString());
		BaseType string = new BaseType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
		// The bounds in "Item[0,unbounded]" are replaced by the dimension "[]", giving "Item[]". A
		// name without brackets, "Items", stays as it is even though "[]" is passed.
		assertEquals("Item[]", new WSDefinedElement(def, new CollectionElement(new QName("urn:calc", "Item[0,unbounded]"), string, null, "[]")).getTypeLocalName());
		assertEquals("Items", new WSDefinedElement(def, new CollectionElement(new QName("urn:calc", "Items"), string, null, "[]")).getTypeLocalName());
	}
}
