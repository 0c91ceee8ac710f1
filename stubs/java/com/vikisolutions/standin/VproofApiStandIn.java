// Stand-in for the Vproof SOAP service, which can't be had here: it implements the generated
// IVproofApi, is published with javax.xml.ws.Endpoint on the loopback address handed to it, and
// keeps sessions and approvals in memory. What it records is public for its caller to read.
package com.vikisolutions.standin;

import com.vikisolutions.IVproofApi;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;
import javax.xml.bind.JAXBElement;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Holder;

import org.datacontract.schemas._2004._07.viki_vbase_services.ApprovalState;
import org.datacontract.schemas._2004._07.viki_vbase_services.ArrayOfProofFile;
import org.datacontract.schemas._2004._07.viki_vbase_services.CreateFileProofSessionOutput;
import org.datacontract.schemas._2004._07.viki_vbase_services.ObjectFactory;
import org.datacontract.schemas._2004._07.viki_vbase_services.ProductInfo;
import org.datacontract.schemas._2004._07.viki_vbase_services.ProofFile;
import org.datacontract.schemas._2004._07.viki_vbase_services.Task;
import org.datacontract.schemas._2004._07.viki_vbase_services.UserInformation;
import org.datacontract.schemas._2004._07.viki_vbase_services.VproofApiResult;
import org.datacontract.schemas._2004._07.viki_vbase_services.VproofApiResultCode;
import org.datacontract.schemas._2004._07.viki_vbase_services.VproofApplicationInfo;
import org.datacontract.schemas._2004._07.viki_vbase_services.VproofSessionInfo;

/**
 * Serves the generated Vproof interface from memory: start() publishes it at the given address,
 * and stop() must come after start(). Creating a session answers code NO_PROOF_FILES for an absent
 * or empty file list, and PROOF_FILE_WITHOUT_PATH when any file lacks a path. Otherwise it stores
 * a Session under a random UUID and builds the URL as address/session/id?view=default view. It
 * also files each proof file as a Document under its external id, so a repeated id keeps the last.
 * Both approval setters find the Document by its external id. The document setter also checks the
 * state against the session's approval-state definitions.
 */
@WebService(endpointInterface = "com.vikisolutions.IVproofApi", targetNamespace = "http://vikisolutions.com/",
		serviceName = "VproofApi", portName = "BasicHttpBinding_IVproofApi")
public class VproofApiStandIn implements IVproofApi
{
	public static final String VERSION = "stand-in 1.0";
	public static final int NO_PROOF_FILES = 1;
	public static final int PROOF_FILE_WITHOUT_PATH = 2;

	/** What a caller sent to create one session, and the URL made for it. */
	public static class Session
	{
		public String url;
		public VproofApplicationInfo application;
		public VproofSessionInfo info;
		public UserInformation user;
		public int role;
	}

	/** One proof file of a session, kept under its external id, with the approvals given on it. */
	public static class Document
	{
		public Session session;
		public ProofFile file;
		public final Map<String, ApprovalState> userStates = new ConcurrentHashMap<>();
		public volatile Integer state;
		public volatile String comment;
	}

	public final Map<String, Session> sessions = new ConcurrentHashMap<>();
	public final Map<String, Document> documents = new ConcurrentHashMap<>();
	private final ObjectFactory factory = new ObjectFactory();
	private final String address;
	private final XMLGregorianCalendar startTime = now();
	private Endpoint endpoint;

	public VproofApiStandIn(String address)
	{
		this.address = address;
	}

	public VproofApiStandIn start()
	{
		endpoint = Endpoint.publish(address, this);
		return this;
	}

	public void stop()
	{
		endpoint.stop();
	}

	@Override
	public void createFileProofSession(VproofApplicationInfo applicationInfo, VproofSessionInfo sessionInfo,
			ProductInfo productInfo, UserInformation userInformation, int role, ArrayOfProofFile proofFiles, Task task,
			Holder<VproofApiResult> createFileProofSessionResult, Holder<CreateFileProofSessionOutput> output)
	{
		createFileProofSessionResult.value = factory.createVproofApiResult();
		String sessionId = null;
		String url = null;
		List<ProofFile> files = proofFiles == null ? List.of() : proofFiles.getProofFile();
		if (files.isEmpty())
			createFileProofSessionResult.value.setResultCode(NO_PROOF_FILES);
		else if (files.stream().anyMatch(file -> value(file.getPathFilename()) == null))
			createFileProofSessionResult.value.setResultCode(PROOF_FILE_WITHOUT_PATH);
		else
		{
			Session session = new Session();
			session.application = applicationInfo;
			session.info = sessionInfo;
			session.user = userInformation;
			session.role = role;
			sessionId = UUID.randomUUID().toString();
			url = address + "/session/" + sessionId + "?view=" + sessionInfo.getDefaultView();
			session.url = url;
			sessions.put(sessionId, session);
			for (ProofFile file : files)
			{
				Document document = new Document();
				document.session = session;
				document.file = file;
				documents.put(value(file.getExternalId()), document);
			}
			createFileProofSessionResult.value.setResultCode(0);
		}
		// A refusal still answers an output, with both fields nil.
		output.value = factory.createCreateFileProofSessionOutput();
		output.value.setProofSessionId(factory.createCreateFileProofSessionOutputProofSessionId(sessionId));
		output.value.setVproofUrl(factory.createCreateFileProofSessionOutputVproofUrl(url));
	}

	@Override
	public VproofApiResultCode setUserApprovalStatus(String externalAccountId, ProofFile proofFile,
			UserInformation userInformation, ApprovalState approvalState)
	{
		Document document = documents.get(value(proofFile.getExternalId()));
		if (document == null)
			return VproofApiResultCode.DOCUMENT_NOT_FOUND;
		document.userStates.put(externalAccountId, approvalState);
		return VproofApiResultCode.SUCCESS;
	}

	@Override
	public VproofApiResultCode setDocumentApprovalStatus(String externalAccountId, ProofFile proofFile,
			Integer approvalState, String comment)
	{
		Document document = documents.get(value(proofFile.getExternalId()));
		if (document == null)
			return VproofApiResultCode.DOCUMENT_NOT_FOUND;
		boolean defined = document.session.info.getApprovalStates().getValue().getApprovalStateDefinition().stream()
				.anyMatch(definition -> approvalState != null && definition.getValue() == approvalState);
		if (!defined)
			return VproofApiResultCode.INVALID_APPROVAL_STATE;
		document.state = approvalState;
		document.comment = comment;
		return VproofApiResultCode.SUCCESS;
	}

	@Override
	public void getServerInfo(Holder<VproofApiResultCode> getServerInfoResult, Holder<String> version,
			Holder<XMLGregorianCalendar> systemStartTime, Holder<XMLGregorianCalendar> systemTime)
	{
		getServerInfoResult.value = VproofApiResultCode.SUCCESS;
		version.value = VERSION;
		systemStartTime.value = startTime;
		systemTime.value = now();
	}

	private static String value(JAXBElement<String> element)
	{
		return element == null ? null : element.getValue();
	}

	private static XMLGregorianCalendar now()
	{
		try
		{
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar());
		}
		catch (DatatypeConfigurationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
