/*
 * Stand-in for the archive server, the EJB container holding the archiver bean, which can't be had
 * here. Named as java.naming.factory.initial, it gives a naming context that answers a lookup of
 * HOME_NAME with an archiver home. Each remote archiver that home creates keeps every chromatogram
 * it is sent, with its project and sample, under a new archive ID in this JVM's memory, and returns
 * that ID. Members that the archiver client never calls have the plainest body.
 */
package org.galtevo.stubs;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import org.galtevo.chromatogram_archiver.api.archiver.ejb.ExternalChromatogramArchiverHome;
import org.galtevo.chromatogram_archiver.api.archiver.ejb.ExternalChromatogramArchiverRemote;

public class ArchiveServer implements InitialContextFactory {

	public static final String HOME_NAME = "ExternalChromatogramArchiver";

	/** A chromatogram as it was archived. */
	public static class Chromatogram {
		public final byte[] contents;
		public final String project;
		public final String sample;

		Chromatogram(byte[] contents, String project, String sample) {
			this.contents = contents;
			this.project = project;
			this.sample = sample;
		}
	}

	private static final Map<Long, Chromatogram> ARCHIVE = new ConcurrentHashMap<Long, Chromatogram>();
	private static final AtomicLong LAST_ARCHIVE_ID = new AtomicLong();

	/** The chromatogram archived under archiveId, or null. */
	public static Chromatogram archived(long archiveId) {
		return ARCHIVE.get(archiveId);
	}

	public Context getInitialContext(Hashtable<?, ?> environment) {
		return new NamingContext(environment);
	}

	static class NamingContext implements Context {
		private final Hashtable<?, ?> environment;

		NamingContext(Hashtable<?, ?> environment) {
			this.environment = environment;
		}

		public Object lookup(String name) throws NamingException {
			if (!HOME_NAME.equals(name)) {
				throw new NameNotFoundException(name + " is not bound");
			}
			// Every lookup gives a new Home, and the environment is only stored, never read, so
			// provider settings in it have no effect, unlike a real naming provider.
			return new Home();
		}

		public Object lookup(Name name) throws NamingException {
			return lookup(name.toString());
		}

		public Hashtable<?, ?> getEnvironment() {
			return environment;
		}

		/**
		 * Does nothing; a real JNDI context releases its connection to the naming service here.
		 */
		public void close() {
		}

		public void bind(Name name, Object obj) throws NamingException { throw new OperationNotSupportedException(); }
		public void bind(String name, Object obj) throws NamingException { throw new OperationNotSupportedException(); }
		public void rebind(Name name, Object obj) throws NamingException { throw new OperationNotSupportedException(); }
		public void rebind(String name, Object obj) throws NamingException { throw new OperationNotSupportedException(); }
		public void unbind(Name name) throws NamingException { throw new OperationNotSupportedException(); }
		public void unbind(String name) throws NamingException { throw new OperationNotSupportedException(); }
		public void rename(Name oldName, Name newName) throws NamingException { throw new OperationNotSupportedException(); }
		public void rename(String oldName, String newName) throws NamingException { throw new OperationNotSupportedException(); }
		public NamingEnumeration<NameClassPair> list(Name name) throws NamingException { throw new OperationNotSupportedException(); }
		public NamingEnumeration<NameClassPair> list(String name) throws NamingException { throw new OperationNotSupportedException(); }
		public NamingEnumeration<javax.naming.Binding> listBindings(Name name) throws NamingException { throw new OperationNotSupportedException(); }
		public NamingEnumeration<javax.naming.Binding> listBindings(String name) throws NamingException { throw new OperationNotSupportedException(); }
		public void destroySubcontext(Name name) throws NamingException { throw new OperationNotSupportedException(); }
		public void destroySubcontext(String name) throws NamingException { throw new OperationNotSupportedException(); }
		public Context createSubcontext(Name name) throws NamingException { throw new OperationNotSupportedException(); }
		public Context createSubcontext(String name) throws NamingException { throw new OperationNotSupportedException(); }
		public Object lookupLink(Name name) throws NamingException { throw new OperationNotSupportedException(); }
		public Object lookupLink(String name) throws NamingException { throw new OperationNotSupportedException(); }
		public NameParser getNameParser(Name name) throws NamingException { throw new OperationNotSupportedException(); }
		public NameParser getNameParser(String name) throws NamingException { throw new OperationNotSupportedException(); }
		public Name composeName(Name name, Name prefix) throws NamingException { throw new OperationNotSupportedException(); }
		public String composeName(String name, String prefix) throws NamingException { throw new OperationNotSupportedException(); }
		public Object addToEnvironment(String propName, Object propVal) throws NamingException { throw new OperationNotSupportedException(); }
		public Object removeFromEnvironment(String propName) throws NamingException { throw new OperationNotSupportedException(); }
		public String getNameInNamespace() throws NamingException { throw new OperationNotSupportedException(); }
	}

	static class Home implements ExternalChromatogramArchiverHome {

		public ExternalChromatogramArchiverRemote create() {
			return new Archiver(this);
		}

		/**
		 * Null in this stub, where an EJB container returns the home's metadata and handle.
		 */
		public EJBMetaData getEJBMetaData() { return null; }
		public HomeHandle getHomeHandle() { return null; }
		public void remove(Handle handle) { }
		public void remove(Object primaryKey) { }
	}

	static class Archiver implements ExternalChromatogramArchiverRemote {
		private final Home home;

		Archiver(Home home) {
			this.home = home;
		}

		public long archiveChromatogramFile(byte[] array, String project, String sample) {
			long archiveId = LAST_ARCHIVE_ID.incrementAndGet();
			ARCHIVE.put(archiveId, new Chromatogram(array.clone(), project, sample));
			return archiveId;
		}

		public EJBHome getEJBHome() { return home; }
		public Object getPrimaryKey() { return null; }
		public void remove() { }
		/**
		 * Null in this stub, where an EJB container returns a handle to the bean object.
		 */
		public Handle getHandle() { return null; }
		public boolean isIdentical(EJBObject other) { return other == this; }
	}
}
