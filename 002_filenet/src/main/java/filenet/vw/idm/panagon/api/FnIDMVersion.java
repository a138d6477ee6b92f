package filenet.vw.idm.panagon.api;

import filenet.vw.idm.panagon.com.fnnfo.IFnVersionableDual;

import java.io.File;
import java.nio.file.Files;

/**
 * Moves document content in and out of the native library's versioning, which works on files:
 * the content passes through a temporary directory.
 */
public class FnIDMVersion
{
	/** Checks the content in as the new version, under fileName. */
	public static void Checkin(IFnVersionableDual version, byte[] contents, String fileName) throws Exception
	{
		File dir = Files.createTempDirectory("vwidm").toFile();
		// Only the last path element of fileName is kept, so the file always lands in the new
		// temporary directory; with no name it is called "content".
		File file = new File(dir, fileName == null ? "content" : new File(fileName).getName());
		try
		{
			Files.write(file.toPath(), contents == null ? new byte[0] : contents);
			// The directory and the file name are passed separately.
			version.CheckinEx(dir.getPath(), file.getName(), 0);
		}
		finally
		{
			file.delete();
			dir.delete();
		}
	}

	/** Checks the version out and gives its content. */
	public static byte[] Checkout(IFnVersionableDual version) throws Exception
	{
		return fetch(version, true);
	}

	/** Gives the content of the version without checking it out. */
	public static byte[] Copy(IFnVersionableDual version) throws Exception
	{
		return fetch(version, false);
	}

	private static byte[] fetch(IFnVersionableDual version, boolean checkout) throws Exception
	{
		File dir = Files.createTempDirectory("vwidm").toFile();
		String[] path = new String[1];
		try
		{
			if (checkout)
				version.CheckoutEx(path, dir.getPath(), null, 0);
			else
				version.CopyEx(path, dir.getPath(), null, 0);
			// When the reported path is missing or is not a file, the first file in the temporary
			// directory is taken instead; with no file at all the result is empty.
			File file = path[0] != null ? new File(path[0]) : null;
			if (file == null || !file.isFile())
			{
				File[] files = dir.listFiles();
				file = files != null && files.length > 0 ? files[0] : null;
			}
			if (file == null)
				return new byte[0];
			byte[] res = Files.readAllBytes(file.toPath());
			file.delete();
			return res;
		}
		finally
		{
			// Everything left in the directory is deleted so the directory itself can go;
			// subdirectories are not emptied.
			File[] left = dir.listFiles();
			if (left != null)
				for (File f : left)
					f.delete();
			dir.delete();
		}
	}
}
