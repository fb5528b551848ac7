/*
 * Builds the Siebel catalog from a repository descriptor that points at an in-memory H2 database,
 * filled by a classpath SQL script, and checks how the catalog groups its functions. It also
 * checks that building the catalog leaves no extra database session open. SiebelServicesTest
 * reuses the static helpers repository and sessions, so their connect strings and credentials must
 * stay in step: sessions opens its own JDBC connection with the descriptor's URL to count the open
 * sessions.
 */
package com.evlavel.ra.siebel.eai.catalog;

import static org.junit.Assert.assertEquals;

import com.evlavel.eics.catalog.CatalogException;
import com.evlavel.eics.catalog.Category;
import com.evlavel.eics.catalog.Function;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.ra.siebel.eai.descriptor.SiebelRepositorySpec;
import com.evlavel.ra.siebel.eai.factory.SiebelServicesFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class SiebelCatalogTest {
	private final SiebelServicesFactory factory = new SiebelServicesFactory();

	/** A repository descriptor on the stand-in repository database. */
	public static RepositoryDesc repository(SiebelServicesFactory factory) throws Exception {
		RepositoryDesc desc = factory.createRepositoryDescriptor();
		SiebelRepositorySpec spec = (SiebelRepositorySpec) desc.getConnectionObject();
		spec.setDatabaseType("org.h2.Driver");
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection
		// closes, so every connection sees the same data. INIT runs the script each time a
		// connection is opened.
		spec.setConnectString("jdbc:h2:mem:siebel;DB_CLOSE_DELAY=-1;"
				+ "INIT=RUNSCRIPT FROM 'classpath:standin/siebel/repository.sql'");
		spec.setUserName("sa");
		spec.setPassword("");
		return desc;
	}

	/** The sessions open on the stand-in repository database, the one that counts them included. */
	public static int sessions(RepositoryDesc desc) throws Exception {
		SiebelRepositorySpec spec = (SiebelRepositorySpec) desc.getConnectionObject();
		// This connection is counted too, so the result is at least one. Callers only compare two
		// counts taken the same way, so that extra session cancels out.
		try (Connection connection = DriverManager.getConnection(spec.getConnectString(), "sa", "")) {
			ResultSet rs = connection.createStatement()
					.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
			rs.next();
			return rs.getInt(1);
		}
	}

	private static String describe(Category category) {
		// Descriptions are joined in list order, so the expected strings also fix the order in
		// which the catalog adds functions.
		return ((List<Function>) category.getFunctions()).stream().map(Function::getDescription)
				.collect(Collectors.joining(", "));
	}

	@Test
	public void groupsObjectsByFirstWord() throws Exception {
		RepositoryDesc repository = repository(factory);
		int open = sessions(repository);
		Category root = factory.getCatalog(repository, factory.getEISServices()).getRootCategory();
		// Equal counts before and after show that getCatalog closed every connection it opened to
		// read the repository.
		assertEquals(open, sessions(repository));
		assertEquals("Siebel", root.getName());
		// Account and Contact stay on the root, while First Other and First Rest go under a
		// subcategory named after their shared first word. Each description ends with its
		// repository's name in brackets.
		assertEquals("Account (Main Repository), Contact (Test Repository)", describe(root));
		assertEquals(1, root.getCategories().size());
		Category first = (Category) root.getCategories().get(0);
		assertEquals("First", first.getName());
		assertEquals("First Other (Test Repository), First Rest (Main Repository)", describe(first));
	}

	@Test(expected = CatalogException.class)
	public void needsRepositorySpec() throws Exception {
		RepositoryDesc desc = factory.createRepositoryDescriptor();
		// Without a SiebelRepositorySpec to read, getCatalog is expected to throw
		// CatalogException.
		desc.setConnectionObject(null);
		factory.getCatalog(desc, factory.getEISServices());
	}
}
