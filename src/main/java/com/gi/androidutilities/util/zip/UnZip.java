/*
 * Extracts a zip archive into a target directory, reading it either from a file given as a
 * directory plus a file name or from any input stream. Both entry points create the target
 * directory if missing, then walk the entries in order and skip directory entries. For each file
 * entry they check that its resolved path stays under the target, create its parent folders, and
 * copy its bytes through one reused buffer. Any failure, including a rejected path or a folder
 * that cannot be made, is rethrown as UnzipErrorException.
 */
package com.gi.androidutilities.util.zip;

import com.gi.androidutilities.exception.CreateDirectoriesException;
import com.gi.androidutilities.exception.UnzipErrorException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Clase para descomprimir archivos
 */
public class UnZip {
	/**
	 * Bytes per read from the archive, and also the size of each output file's write buffer.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Descomprimir.
	 *
	 * @param zipFile    the zip file
	 * @param sourcePath the source path
	 * @param targetPath the target path
	 * @throws UnzipErrorException the unzip error exception
	 */
	public static void descomprimir(String zipFile, String sourcePath, String targetPath) throws UnzipErrorException {
		ZipInputStream zis = null;
		BufferedOutputStream dest = null;
		try
		{
			// The archive path is plain concatenation, so sourcePath must end with its own
			// separator: "/sdcard/" + "a.zip" works, "/sdcard" + "a.zip" gives "/sdcarda.zip".
			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(sourcePath + zipFile)));
			File f = new File(targetPath);

			if(!f.exists()) f.mkdirs();

			ZipEntry entrada;
			String destFN;
			int contador;
			byte[] data = new byte[BUFFER_SIZE];
			while((entrada = zis.getNextEntry()) != null)
			{
				if(!entrada.isDirectory())
				{
					// Runs before any folder or file is created, so a rejected entry writes
					// nothing to disk.
					comprobarRutaDestino(targetPath, entrada.getName());
					crearArbolDeDirectorios(targetPath, entrada.getName().replace('/', File.separatorChar));

					destFN = targetPath + File.separatorChar + entrada.getName();
					dest = new BufferedOutputStream(new FileOutputStream(destFN), BUFFER_SIZE);
					while((contador = zis.read(data, 0, BUFFER_SIZE)) != -1)
					{
						dest.write(data, 0, contador);
						// Stops copying this entry if a read reports zero bytes; the normal end of
						// an entry is -1.
						if(contador == 0)
							break;
					}
					dest.flush();
					dest.close();
				}
			}
			zis.close();
		}
		catch(Exception e)
		{
			// Closes whatever was open when the failure happened; cerrar ignores null and swallows
			// close errors, so the exception thrown is always UnzipErrorException.
			cerrar(dest);
			cerrar(zis);
			throw new UnzipErrorException("");
		}
	}

	/**
	 * Descomprimir.
	 *
	 * @param inputStream the input stream
	 * @param targetPath  the target path
	 * @throws UnzipErrorException the unzip error exception
	 */
	public static void descomprimir(InputStream inputStream, String targetPath) throws UnzipErrorException {
		try
		{
			ZipInputStream zis = new ZipInputStream(inputStream);
			File f = new File(targetPath);

			if(!f.exists()) f.mkdirs();

			ZipEntry entrada;
			String destFN;
			BufferedOutputStream dest;
			int contador;
			byte[] data = new byte[BUFFER_SIZE];
			while((entrada = zis.getNextEntry()) != null)
			{
				if(!entrada.isDirectory())
				{
					comprobarRutaDestino(targetPath, entrada.getName());
					crearArbolDeDirectorios(targetPath, entrada.getName().replace('/', File.separatorChar));

					destFN = targetPath + File.separatorChar + entrada.getName();
					dest = new BufferedOutputStream(new FileOutputStream(destFN), BUFFER_SIZE);
					while((contador = zis.read(data, 0, BUFFER_SIZE)) != -1)
					{
						dest.write(data, 0, contador);
					}
					dest.flush();
					dest.close();
				}
			}
			zis.close();
		}
		catch(Exception e)
		{
			throw new UnzipErrorException("");
		}
	}

	/**
	 * Quiet close: a null argument is ignored and any IOException from close is dropped.
	 */
	private static void cerrar(Closeable c) {
		if(c == null) return;
		try
		{
			c.close();
		}
		catch(IOException e)
		{
		}
	}

	/**
	 * Rechaza las entradas cuyo destino queda fuera del directorio de destino.
	 */
	private static void comprobarRutaDestino(String ruta, String nombreEntrada) throws IOException {
		// Canonical paths resolve "." and ".." segments. With ruta "/data/out", the entry "../x"
		// resolves to "/data/x", which does not start with "/data/out/", so it is rejected.
		String base = new File(ruta + File.separatorChar).getCanonicalPath();
		// The prefix needs a trailing separator so that "/data/outer/x" does not match base
		// "/data/out"; base already ends with one only when it is a root.
		String prefijo = base.endsWith(File.separator) ? base : base + File.separator;
		String destino = new File(ruta + File.separatorChar + nombreEntrada).getCanonicalPath();
		if(!destino.startsWith(prefijo))
			throw new IOException("Entrada del Zip fuera del directorio destino");
	}

	/**
	 * Creates the parent folder of an entry, so "img/a/b.png" yields "<ruta>/img/a". Names without
	 * a separator sit directly in ruta and need nothing. A SecurityException counts the same as
	 * mkdirs returning false.
	 */
	private static void crearArbolDeDirectorios(String ruta, String rutaRelativa) throws CreateDirectoriesException {
		if(rutaRelativa.lastIndexOf(File.separatorChar) != -1)
		{
			String rutaFinal = ruta + File.separatorChar + rutaRelativa;
			String dir = rutaFinal.substring(0, rutaFinal.lastIndexOf(File.separatorChar));
			File file = new File(dir);
			if(!file.exists())
			{
				boolean res = false;

				try
				{
					res = file.mkdirs();
				}
				catch(SecurityException e)
				{
				}

				if(!res)
					throw new CreateDirectoriesException("No se pudo crear el directorio para el Zip");
			}
		}
	}
}
