package filenet.vw.toolkit.design.property.tables;

import filenet.vw.api.VWAttachment;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer class for expression table cells. 
 */
public class VWExpressionCellRenderer extends DefaultTableCellRenderer
{	
	
	/**
	 * Returns the cell renderer component.
	 * @param table	JTable object
	 * @param value Value of the cell
	 * @param isSelected Determines whether the cell selected
	 * @param isFocused Determines whether the cell in focus.
	 * @param row Cell row
	 * @param column Cell column
	 * @return Renderer component 
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean isFocused, int row, int column)
	{
		// Get default table cell component (JLabel).	
        Component component = super.getTableCellRendererComponent(table, value, isSelected, isFocused, row, column);
        JLabel label = (JLabel)component;
        String labelString = null;
        String labelDesc = null;
        if (value == null) {
          	label.setIcon(null);
           	label.setText(null);
          	label.setToolTipText(null);
        }
        else {
        	labelString = value.toString();
            
            try {
            	// attempt to parse the value as an attachment and show its name or id
           		VWAttachment attachment = new VWAttachment(labelString);
           		
           		int type = attachment.getType();
           		
           		// Type 5 attachments are shown by id; all others by name with their description as
           		// tooltip.
           		if (type == 5) {
           			labelString = attachment.getId();
           		}
           		else {
	          		labelString = attachment.getAttachmentName();  
	          		
	          		labelDesc = attachment.getAttachmentDescription();
           		}
           	}
            catch (Exception e) { /* do nothing */ }
            
            label.setText(labelString);
            
            // An empty description clears the tooltip rather than showing a blank one.
            if ( labelDesc != null && labelDesc.length() > 0 )
            	label.setToolTipText( labelDesc );
            else		
            	label.setToolTipText( null );
        }
        
        return component;
	} 
}
