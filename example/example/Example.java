/*
 * Runs one review against a local VproofApiStandIn: system properties serve as preferences,
 * CreateProofSession returns a launch URL and session id, and a ProofFile rebuilt by hand for the
 * poster then takes both approvals. Each result is printed, and the service is stopped in a
 * finally block whatever the calls do.
 */
package example;

import com.artesia.asset.Asset;
import com.artesia.asset.AssetContentInfo;
import com.artesia.content.ContentInfo;
import com.artesia.creativereview.CreativeReviewLaunchObject;
import com.artesia.creativereview.ProofFile;
import com.artesia.creativereview.ReviewApprovalState;
import com.artesia.creativereview.Reviewer;
import com.artesia.creativereview.ReviewerRoleType;
import com.artesia.entity.TeamsIdentifier;
import com.artesia.security.SecuritySession;
import com.vikisolutions.standin.VproofApiStandIn;
import com.weldero.creativereview.viki.AssetObject;
import com.weldero.creativereview.viki.VikiServiceImpl;

import java.util.List;

/**
 * Does the platform's part: starts the Vproof stand-in on localhost, sets the preferences that
 * VikiServiceImpl reads when it loads, sends two assets for review and records two approvals.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		String address = "http://localhost:18089/VproofApi";
		// start publishes the endpoint and returns the same object. It runs before the try, so a
		// failed publish leaves nothing to stop.
		VproofApiStandIn vproof = new VproofApiStandIn(address).start();
		// JAX-WS serves a published endpoint's WSDL at its address followed by ?wsdl.
		System.setProperty("CREATIVEREVIEW.VIKI.VIKI_SERVER_WSDL", address + "?wsdl");
		// The name is the content manager id ARTESIA.CONTENT.FS with its dots turned to
		// underscores, and the value is the data store name each proof file gets.
		System.setProperty("CREATIVEREVIEW.VIKI_CONTENTMANAGER_DATASTORE_MAP.ARTESIA_CONTENT_FS", "FileSystem");
		// Comma-separated approval states that require a comment. Only state 2 is listed, so the
		// document approval below, which sets state 2, passes a comment.
		System.setProperty("CREATIVEREVIEW.VIKI.APPROVAL_STATES_REQUIRE_COMMENT", "2");
		System.setProperty("BPM.SERVER.ARTESIA_WEBSERVICES_URL", "http://localhost:18090");

		TeamsIdentifier fileSystem = new TeamsIdentifier("ARTESIA.CONTENT.FS");
		// The review id and this id join as r42_a1, the poster's external id.
		AssetObject poster = new AssetObject(new Asset("poster.jpg", new TeamsIdentifier("a1"), 2,
				new AssetContentInfo(new ContentInfo("/assets/poster.jpg", fileSystem))));
		poster.setMetaDataFields(List.of("Campaign: Spring", "Owner: Ann"));
		AssetObject flyer = new AssetObject(new Asset("flyer.pdf", new TeamsIdentifier("a2"), 1,
				new AssetContentInfo(new ContentInfo("/assets/flyer.pdf", fileSystem))));
		flyer.setMetaDataFields(List.of("Campaign: Spring"));

		Reviewer reviewer = new Reviewer(new TeamsIdentifier("u7"), "Ann", "Lee", new ReviewerRoleType(3));
		TeamsIdentifier reviewId = new TeamsIdentifier("r42");
		try
		{
			// Neither view only nor compare view, so default view 0 and the reviewer's role 3.
			// Later document approvals must use state 1 or 2.
			CreativeReviewLaunchObject launch = VikiServiceImpl.CreateProofSession(reviewer, reviewId,
					new AssetObject[] { poster, flyer }, List.of(new ReviewApprovalState(1), new ReviewApprovalState(2)),
					false, false, "en", new SecuritySession(5));
			// The service's address, /session/, a random UUID, then ?view=0.
			System.out.println("launch URL: " + launch.getUrl());
			System.out.println("session id: " + launch.getSessionId());

			// Only the external id r42_a1 decides which recorded document the approvals reach. An
			// unknown id makes both calls throw BaseTeamsException.
			ProofFile document = new ProofFile("FileSystem", "", "poster.jpg", null, "r42_a1", "/assets/poster.jpg", 2);
			System.out.println("user approval: " + VikiServiceImpl.SetUserApprovalStatus(reviewer, reviewId, document, null));
			System.out.println("document approval: "
					+ VikiServiceImpl.SetDocumentApprovalStatus(reviewer, reviewId, document, 2, "Colours approved"));
		}
		finally
		{
			// Stops the endpoint even when a call above throws.
			vproof.stop();
		}
	}
}
