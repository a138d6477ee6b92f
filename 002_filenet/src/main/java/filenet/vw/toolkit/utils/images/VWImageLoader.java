package filenet.vw.toolkit.utils.images;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

/**
 * Loads the images of the screens by their name relative to this package
 * ("dialog/warning32.gif"). The program ships no image files: an image that is not found is a
 * transparent placeholder whose size is the number at the end of its name (16 when it has
 * none), so the layouts keep their sizes. Icons are cached by name.
 */
public class VWImageLoader
{
	/**
	 * This matches the digits just before the extension: "dialog/warning32.gif" gives 32.
	 */
	private static final Pattern SIZE = Pattern.compile("(\\d+)\\.\\w+$"); //$NON-NLS-1$
	private static final int DEFAULT_SIZE = 16;

	private static Hashtable<String, ImageIcon> s_cache = new Hashtable<String, ImageIcon>();

	public static ImageIcon createImageIcon(String name)
	{
		if (name == null)
			return null;
		ImageIcon icon = s_cache.get(name);
		if (icon == null)
		{
			// A relative name resolves against this class's package.
			URL url = VWImageLoader.class.getResource(name);
			if (url != null)
				icon = new ImageIcon(url);
			else
			{
				int size = placeholderSize(name);
				icon = new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
			}
			icon.setDescription(name);
			// Placeholders are cached too, so a missing image is looked up only once per name.
			s_cache.put(name, icon);
		}
		return icon;
	}

	/** The size of the placeholder of an image name: the number before its extension, else 16. */
	static int placeholderSize(String name)
	{
		Matcher m = SIZE.matcher(name);
		if (m.find())
		{
			int size = Integer.parseInt(m.group(1));
			// Sizes outside 1 to 256 fall back to 16; "x0.gif", for example, gets 16.
			if (size > 0 && size <= 256)
				return size;
		}
		return DEFAULT_SIZE;
	}
}
