package com.gi.androidutilities.util.zip;

import com.gi.androidutilities.exception.FileNotCompressedException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Understands compressing files
 */
public class Zip {
	private static final int BUFFER = 8192;

	/**
	 * Compresses the file
	 *
	 * @param direccionZip the direccion zip
	 * @param ruta         the ruta
	 * @throws FileNotCompressedException the file not compressed exception
	 */
	public static void comprimir(String direccionZip, String ruta) throws FileNotCompressedException {
		try
		{
			String file;
			// Entries are named relative to ruta, so the archive holds the folder's contents, not
			// the folder itself.
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(direccionZip)));
			try
			{
			out.setMethod(ZipEntry.DEFLATED);
			byte[] data = new byte[BUFFER];
			int count;
			File f = new File(ruta);
			LinkedList<String> listaArchivos = new LinkedList<String>();
			//recorremos todo el dir y lo guardamos en una lista
			extraeContenido(f, listaArchivos, "");
			BufferedInputStream origin;
			//Se crea un zipentry por cada elemento guardado en la lista si es un folder se crea solo el entry
			for(Iterator<String> iter = listaArchivos.iterator(); iter.hasNext(); )
			{
				// Files are opened as ruta + file with no separator added, so ruta must end with
				// one.
				file = iter.next();
				if(file.endsWith("/"))
				{
					// Only empty folders get an entry of their own, stored as "name/." so they
					// still appear in the archive. Folders with content appear only through their
					// files.
					out.putNextEntry(new ZipEntry(file + "."));
					out.closeEntry();
					out.flush();
				}
				else
				{
					//se extraen los archivos directamente
					origin = new BufferedInputStream(new FileInputStream(ruta + file), BUFFER);
					try
					{
						out.putNextEntry(new ZipEntry(file));
						while((count = origin.read(data, 0, BUFFER)) != -1)
						{
							out.write(data, 0, count);
						}
					}
					finally
					{
						origin.close();
					}
					out.closeEntry();
					out.flush();
				}
			}
			out.finish();
			}
			finally
			{
				out.close();
			}
		}
		catch(Exception e)
		{
			throw new FileNotCompressedException();
		}
	}

	/**
	 * extrae el contenido
	 *
	 * @param f
	 * @param lista
	 * @param direccionSub
	 * @return boolean si el directorio esta vacio
	 */
	private static boolean extraeContenido(File f, LinkedList<String> lista, String direccionSub) {
		//direccionSub es la direccion que realizamos la llamada actualmente
		File[] archivos = f.listFiles();
		//si el directori esta vacio se devuelve true
		if(archivos.length == 0)
		{
			// Returns true only for a folder with no children, and the caller then lists it as
			// "name/". A folder holding only empty subfolders returns false, so only those
			// subfolders are listed.
			return true;
		}
		else
		{
			//de estar lleno se asigna al string auxiliar ""
			String aux = "";
			//concatenamos la subdireccion y la parte unica
			if(!direccionSub.equals(""))
			{
				// Nested names are joined with File.separator, while the empty-folder marker
				// always ends in "/".
				aux += direccionSub + File.separator;
			}
			for(int i = 0; i < archivos.length; i++)
			{
				if(archivos[i].isDirectory())
				{
					//se realiza una iteracion para saber si la subcarpeta está vacía en caso de regreso se agrega el nombre de la carpeta vacía
					if(extraeContenido(archivos[i], lista, aux + archivos[i].getName()))
					{
						lista.add(aux + archivos[i].getName() + "/");
					}
				}
				else
				{
					//repetimos el nombre de la carpeta de ser un archivo
					lista.add(aux + archivos[i].getName());
				}
			}
		}
		return false;
	}
}
