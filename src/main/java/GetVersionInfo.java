/*
 * Reads version headers from a jar's manifest. Each method streams the archive with
 * ZipInputStream, finds entries whose names end in MANIFEST.MF, reads them in 1024-byte chunks and
 * takes the text after a header name up to the next newline. GetImplVersionFromJar yields
 * Implementation-Version, GetSpecVersionFromJar yields Specification-Version, and
 * GetVersionFromJar yields the spec value followed by the implementation value in parentheses.
 * Each prints its result, catches any exception after printing its stack trace, and returns
 * whatever it gathered, empty if nothing.
 */
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GetVersionInfo
{
	public GetVersionInfo() 
	{
	}

	public String GetImplVersionFromJar(String fileName)
	{
		String version = new String();
		
		try (FileInputStream fis = new FileInputStream(fileName);
			ZipInputStream zis = new ZipInputStream(fis))
		{
			byte[] buf = new byte[1024];
		
			ZipEntry ze = zis.getNextEntry();
			
			while(ze != null)
			{
						
				// Matches by suffix, so an entry at any path whose name ends in MANIFEST.MF is
				// read.
				if(ze.getName().endsWith("MANIFEST.MF"))
				{
					int n;
					// ZipInputStream's read returns -1 at the end of the current entry, which ends
					// this loop but not the walk over entries.
					while((n = zis.read(buf))>=0)
					{
							
						String str = new String(buf, 0, n);
						String searchString1 = "Implementation-Version";
								
						int firstIndexOfStr = str.indexOf(searchString1);
                        				if(firstIndexOfStr != -1)
						{			
							// For "Implementation-Version: 1.2\r\n" the start skips the
							// 22-character name and the colon, leaving " 1.2\r"; trim removes the
							// space and the carriage return, giving "1.2". Appending means several
							// matches are joined end to end.
							version = version + str.substring(firstIndexOfStr + searchString1.length() + 1, str.indexOf("\n", firstIndexOfStr)).trim();
                        			}	
					}
				}
				ze = zis.getNextEntry();
			}
			System.out.println("The string returned : "+version);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return version;
	
	}
	public String GetVersionFromJar(String fileName)
	{
		String version = new String();
		
		try (FileInputStream fis = new FileInputStream(fileName);
			ZipInputStream zis = new ZipInputStream(fis))
		{
			byte[] buf = new byte[1024];
		
			ZipEntry ze = zis.getNextEntry();
			
			while(ze != null)
			{
						
				if(ze.getName().endsWith("MANIFEST.MF"))
				{
					int n;
					while((n = zis.read(buf))>=0)
					{
							
						String str = new String(buf, 0, n);
						String searchString1 = "Specification-Version";
						String searchString2 = "Implementation-Version";
								
						int firstIndexOfStr = str.indexOf(searchString1);
                        				if(firstIndexOfStr != -1)
						{			
							// The start skips the 21-character name and the colon, so the value
							// runs from just after the colon to the newline.
							version = version + str.substring(firstIndexOfStr + searchString1.length() + 1, str.indexOf("\n", firstIndexOfStr)).trim();
                        			}	
						firstIndexOfStr = str.indexOf(searchString2);
                        				if(firstIndexOfStr != -1)
                        				{
                                				// With spec 2.0 and implementation 2.0.5 the result
                                				// is "2.0 (2.0.5)"; without a spec header it is "
                                				// (2.0.5)".
                                				version = version + " (" + str.substring(firstIndexOfStr + searchString2.length() + 1, str.indexOf("\n", firstIndexOfStr)).trim() + ")";

                        				}
					}
				}
				ze = zis.getNextEntry();
			}
			System.out.println("The string returned : "+version);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return version;
	
	}
	
	public String GetSpecVersionFromJar(String fileName)
	{
		String version = new String();
		
		try (FileInputStream fis = new FileInputStream(fileName);
			ZipInputStream zis = new ZipInputStream(fis))
		{
			byte[] buf = new byte[1024];
		
			ZipEntry ze = zis.getNextEntry();
			
			while(ze != null)
			{
						
				if(ze.getName().endsWith("MANIFEST.MF"))
				{
					int n;
					while((n = zis.read(buf))>=0)
					{
							
						String str = new String(buf, 0, n);
						String searchString1 = "Specification-Version";
								
						int firstIndexOfStr = str.indexOf(searchString1);
                        				if(firstIndexOfStr != -1)
						{			
							// Assigns rather than appends, so the last match found is the one
							// returned.
							version = str.substring(firstIndexOfStr+searchString1.length() + 1, str.indexOf("\n", firstIndexOfStr)).trim();
                        			}	
					}
				}
				ze = zis.getNextEntry();
			}
			System.out.println("The string returned : "+version);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return version;
	
	}
}
