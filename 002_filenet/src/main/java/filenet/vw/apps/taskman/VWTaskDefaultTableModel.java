/*
 * Table model that shows the children of one parent node as rows, with one column per header
 * returned by constructColumns. refresh loads the child array through constructChildNodes inside a
 * runnable passed to VWTaskUtil.performUIOperation, then fires a whole-table change event.
 * Subclasses can override both construct methods to change the rows and the columns. Only column 0
 * of each row returns a value, the child node itself; every other cell reads as null.
 */
package filenet.vw.apps.taskman;

import filenet.vw.apps.taskman.resources.VWResource;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * This class is the default table model that the Process Task Manager table
 * view uses.
 */
public class VWTaskDefaultTableModel extends AbstractTableModel
{
    private VWTaskBaseNode m_parentNode = null; 
    private VWTaskBaseNode [] m_childNodes = null;
    private Vector m_headers = new Vector();
     
    /**
     * The headers are built before refresh so that getColumnCount is valid when the first change
     * event fires. Both construct methods are overridable and run from this constructor, so an
     * override runs before the subclass's own fields are initialised.
     */
    public VWTaskDefaultTableModel(VWTaskBaseNode node)
    {
        super();
        m_parentNode = node;
        m_headers = constructColumns();
        refresh();
    }

    /**
     * The child array is replaced whole, not edited in place, so the row count changes only once
     * the runnable has run.
     */
    public void refresh()
    {
        Runnable runner = new Runnable()
            {
                public void run()
                {
                    m_childNodes = constructChildNodes();
                    fireTableChanged();
                }  
            };
        
        VWTaskUtil.performUIOperation(runner,false);        
    }
    
    /**
     * Returns null when no children are loaded or when index is negative. An index at or past the
     * array length throws ArrayIndexOutOfBoundsException, so getValueAt range-checks the row
     * before calling this.
     */
    public VWTaskBaseNode getNodeAt(int index)
    {
        VWTaskBaseNode node = null;
        if(m_childNodes != null)
        {
            if(index >= 0)
                node = m_childNodes[index];
        }
        return node;
    }  
    
    public VWTaskBaseNode getParentNode()
    {
        return m_parentNode;
    }
    
    public int getRowCount()
    {
        return (m_childNodes != null) ? m_childNodes.length : 0;
    }  
    
    public int getColumnCount()
    {
        return m_headers.size();
    }
    
    /**
     * Column 0 reports VWTaskBaseNode so that a renderer registered for that class draws the node.
     * Every other index, including one past getColumnCount, reports String.
     */
    public Class getColumnClass(int index)
    {
        Class colClass = null;
        switch(index)
        {
            case 0:
                colClass = VWTaskBaseNode.class;
                break;
            default:
                colClass = String.class;
                break;
        }
        return colClass;
    }
    
    /**
     * An index past the last header yields a single space instead of throwing; a negative index
     * still throws from elementAt.
     */
    public String getColumnName(int index)
    {
        if(index >= m_headers.size()) return " ";
        return (String)m_headers.elementAt(index);
    }
    
    /**
     * A row or column past the end yields null. For example, with 3 children, row 3 returns null,
     * and any in-range column other than 0 also falls through to null.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {        
        if(rowIndex > (getRowCount() - 1))
            return null;
        if(columnIndex > ( getColumnCount() - 1))
            return null;

        VWTaskBaseNode childNode = getNodeAt(rowIndex);       

        if(childNode != null)
        {
            switch(columnIndex)
            {
                case 0:
                    return childNode;
                default:            
                    break;
            }
        }
        return null;
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) 
    { 
        return false; 
    }
    
    protected VWTaskBaseNode [] constructChildNodes()
    {
        return m_parentNode.getChildNodes();
    }
    
    protected Vector constructColumns()
    {
        Vector headers = new Vector();
        headers.addElement(VWResource.Name);
         
        return headers;
    }
  
    private void fireTableChanged()
    {
        super.fireTableChanged(new TableModelEvent(this));
    }
}
