/*
 * Tests VikiServiceImpl against one VproofApiStandIn published on a free loopback port for the
 * whole class, asserting on what it recorded in its public sessions and documents maps. The create
 * helper opens a session with approval states 1, 2 and 5. Each proof file is kept under the
 * external id reviewId_assetId, such as r1_a1, and the approval tests rebuild that id. The maps
 * are shared and JUnit does not fix test order, so each test uses its own review id.
 */
package com.weldero.creativereview.viki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.artesia.asset.Asset;
import com.artesia.asset.AssetContentInfo;
import com.artesia.common.exception.BaseTeamsException;
import com.artesia.content.ContentInfo;
import com.artesia.creativereview.CreativeReviewLaunchObject;
import com.artesia.creativereview.ProofFile;
import com.artesia.creativereview.ReviewApprovalState;
import com.artesia.creativereview.Reviewer;
import com.artesia.creativereview.ReviewerRoleType;
import com.artesia.entity.TeamsIdentifier;
import com.artesia.security.SecuritySession;
import com.vikisolutions.standin.VproofApiStandIn;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

import org.datacontract.schemas._2004._07.viki_vbase_services.ApprovalStateDefinition;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class VikiServiceImplTest
{
	/**
	 * Role 4 is expected as the session role unless the session is view only. The user id u1 keys
	 * this reviewer's approvals.
	 */
	private static final Reviewer REVIEWER = new Reviewer(new TeamsIdentifier("u1"), "Ann", "Lee", new ReviewerRoleType(4));
	private static VproofApiStandIn vproof;

	/** VikiServiceImpl reads its preferences once, when it loads: after this. */
	@BeforeClass
	public static void startVproof() throws Exception
	{
		// Port 0 lets the system pick a free port. The socket is closed at once so the endpoint
		// can bind that port.
		int port;
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress()))
		{
			port = socket.getLocalPort();
		}
		String address = "http://localhost:" + port + "/VproofApi";
		vproof = new VproofApiStandIn(address).start();
		System.setProperty("CREATIVEREVIEW.VIKI.VIKI_SERVER_WSDL", address + "?wsdl");
		// Assets whose content manager id is CM.FS map to FileSystem; CM.DB and OTHER stay
		// unmapped.
		System.setProperty("CREATIVEREVIEW.VIKI_CONTENTMANAGER_DATASTORE_MAP.CM_FS", "FileSystem");
		// States 2 and 5 require a comment, and the first test expects exactly these flagged.
		System.setProperty("CREATIVEREVIEW.VIKI.APPROVAL_STATES_REQUIRE_COMMENT", "2,5");
		// Role sent instead of the reviewer's 4 when a session is view only.
		System.setProperty("CREATIVEREVIEW.VIKI.VIEW_ONLY_ROLE_ID", "7");
		// The first test expects the callback service path appended to this base.
		System.setProperty("BPM.SERVER.ARTESIA_WEBSERVICES_URL", "http://bpm.test");
	}

	@AfterClass
	public static void stopVproof()
	{
		vproof.stop();
	}

	/**
	 * Gives name name-<id>, version 3, path /assets/<id> and one metadata field Title: <id>.
	 */
	private static AssetObject asset(String id, String contentManagerId)
	{
		AssetObject asset = new AssetObject(new Asset("name-" + id, new TeamsIdentifier(id), 3,
				new AssetContentInfo(new ContentInfo("/assets/" + id, new TeamsIdentifier(contentManagerId)))));
		asset.setMetaDataFields(List.of("Title: " + id));
		return asset;
	}

	/**
	 * Returns the session the service recorded rather than the launch object, after checking that
	 * the launch URL is the one the service built.
	 */
	private static VproofApiStandIn.Session create(String reviewId, boolean viewOnly, boolean compareView, AssetObject... assets)
			throws BaseTeamsException
	{
		// State 5 must be listed here, or the service refuses SetDocumentApprovalStatus with state
		// 5 as an invalid approval state.
		List<ReviewApprovalState> states = List.of(new ReviewApprovalState(1), new ReviewApprovalState(2), new ReviewApprovalState(5));
		CreativeReviewLaunchObject launch = VikiServiceImpl.CreateProofSession(REVIEWER, new TeamsIdentifier(reviewId), assets,
				states, viewOnly, compareView, "en", new SecuritySession(9));
		VproofApiStandIn.Session session = vproof.sessions.get(launch.getSessionId());
		assertEquals(session.url, launch.getUrl());
		return session;
	}

	private static ProofFile document(String externalId)
	{
		// The service finds the document only by external id; the other fields are fixed.
		return new ProofFile("FileSystem", "", "title", null, externalId, "/assets/a1", 3);
	}

	@Test
	public void createProofSessionSendsTheMappedAssets() throws Exception
	{
		VproofApiStandIn.Session session = create("r1", false, false, asset("a1", "CM.FS"), asset("a2", "CM.FS"));
		VproofApiStandIn.Document poster = vproof.documents.get("r1_a1");
		assertSame(session, poster.session);
		assertSame(session, vproof.documents.get("r1_a2").session);
		assertEquals("FileSystem", poster.file.getDataStoreName().getValue());
		assertEquals("Title: a1\n", poster.file.getDescription().getValue());
		assertEquals(4, session.role);
		assertEquals(0, session.info.getDefaultView());
		assertEquals("en", session.info.getLanguageCode().getValue());
		assertEquals("http://bpm.test/artesia-ux-ws/services/CreativeReviewCallbackService",
				session.application.getCallbackUrl().getValue());
		// Of states 1, 2 and 5, only those named in the require-comment preference are flagged.
		assertEquals(List.of(2, 5), session.info.getApprovalStates().getValue().getApprovalStateDefinition().stream()
				.filter(ApprovalStateDefinition::isRequireComment).map(ApprovalStateDefinition::getValue).collect(Collectors.toList()));
	}

	@Test
	public void setUserApprovalStatusRecordsTheReviewersApproval() throws Exception
	{
		create("r2", false, false, asset("a1", "CM.FS"));
		assertTrue(VikiServiceImpl.SetUserApprovalStatus(REVIEWER, new TeamsIdentifier("r2"), document("r2_a1"), "Looks good"));
		// The reviewer's approval is stored under user id u1 with value 10.
		assertEquals(10, vproof.documents.get("r2_a1").userStates.get("u1").getValue());
		assertEquals("Looks good", vproof.documents.get("r2_a1").userStates.get("u1").getComment());
	}

	@Test
	public void setDocumentApprovalStatusRecordsStateAndComment() throws Exception
	{
		create("r3", false, false, asset("a1", "CM.FS"));
		assertTrue(VikiServiceImpl.SetDocumentApprovalStatus(REVIEWER, new TeamsIdentifier("r3"), document("r3_a1"), 5, "Fix the logo"));
		// Integer.valueOf makes both arguments objects, since an int against the Integer field is
		// ambiguous between assertEquals overloads.
		assertEquals(Integer.valueOf(5), vproof.documents.get("r3_a1").state);
		assertEquals("Fix the logo", vproof.documents.get("r3_a1").comment);
	}

	@Test
	public void unmappedAssetsAreAllNamedAndNothingIsSent()
	{
		// Other tests add sessions too, so the count is compared before and after rather than to
		// zero.
		int sessions = vproof.sessions.size();
		BaseTeamsException e = assertThrows(BaseTeamsException.class,
				() -> create("r4", false, false, asset("a1", "CM.FS"), asset("a2", "CM.DB"), asset("a3", "OTHER")));
		// Only the two unmapped assets are named, in parentheses and separated by " , "; name-a1
		// is mapped and left out.
		assertTrue(e.getMessage(), e.getMessage().contains("(name-a2 , name-a3)"));
		// No session was added, so nothing reached the service even though a1 alone was mappable.
		assertEquals(sessions, vproof.sessions.size());
	}

	@Test
	public void aRefusalFromTheServiceEndsTheMessageIdWithItsCode()
	{
		// With no assets the service answers NO_PROOF_FILES, 1, so the message ends in
		// resultcode.1.
		BaseTeamsException e = assertThrows(BaseTeamsException.class, () -> create("r5", false, false));
		assertTrue(e.getMessage(), e.getMessage().endsWith("message.error.vproofapi.resultcode." + VproofApiStandIn.NO_PROOF_FILES));
	}

	@Test
	public void compareViewAndViewOnly() throws Exception
	{
		VproofApiStandIn.Session session = create("r6", true, true, asset("a1", "CM.FS"));
		// Compare view gives default view 3 instead of 0, and view only gives role 7 from the
		// preference.
		assertEquals(3, session.info.getDefaultView());
		assertEquals(7, session.role);
	}

	@Test
	public void approvalsForAnUnknownDocumentThrow()
	{
		// No session was created for r7, so r7_a1 is unknown and the service reports the document
		// as not found.
		TeamsIdentifier reviewId = new TeamsIdentifier("r7");
		assertThrows(BaseTeamsException.class, () -> VikiServiceImpl.SetUserApprovalStatus(REVIEWER, reviewId, document("r7_a1"), null));
		assertThrows(BaseTeamsException.class,
				() -> VikiServiceImpl.SetDocumentApprovalStatus(REVIEWER, reviewId, document("r7_a1"), 2, "Ok"));
	}
}
