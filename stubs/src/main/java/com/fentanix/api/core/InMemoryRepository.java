/*
 * Stand-in for a content repository server: the in-memory repository behind the
 * com.fentanix.api stand-in in stubs/. One per JVM, seeded from repository-seed.txt (a resource
 * beside this class): users and groups, a domain with object stores and their system classes,
 * folders, documents, storage areas and policies, index areas, security policies, events, sweeps,
 * isolated regions and PE connection points. Every call runs as the user whose subject is on top of
 * the calling thread's UserContext and fails with E_NOT_AUTHENTICATED without one.
 *
 * Shared state: the JVM of the cluster stand-in serves its repository (serve(): standin.content
 * puts it on the route of the content server), so that the stand-ins there and a program in
 * another JVM see one repository. In any other JVM a connection whose URI is an https URL of a
 * host that answers for the repository there (the content server route) leads to that repository:
 * get(conn) takes the server's current state when it has changed (Java serialization over HTTP)
 * and every save() sends the state back. Connections to any other URI use this JVM's repository.
 */
package com.fentanix.api.core;

import com.fentanix.api.admin.ChoiceList;
import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.CmTextSearchAffinityGroup;
import com.fentanix.api.admin.CmTextSearchIndexArea;
import com.fentanix.api.admin.IsolatedRegion;
import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.admin.PropertyTemplate;
import com.fentanix.api.admin.StorageArea;
import com.fentanix.api.admin.StoragePolicy;
import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.ChoiceType;
import com.fentanix.api.constants.SecurityPrincipalType;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.events.Action;
import com.fentanix.api.events.Subscription;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.security.AccessPermission;
import com.fentanix.api.security.SecurityPolicy;
import com.fentanix.api.sweep.CmSweep;
import com.fentanix.api.util.UserContext;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.Subject;

public final class InMemoryRepository implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Only the repository's own classes and the JDK's are read from a transferred state. */
    private static final ObjectInputFilter STATE_CLASSES = ObjectInputFilter.Config.createFilter("java.**;com.fentanix.api.**;!*");

    /** Resource the repository is seeded from. */
    public static final String SEED = "repository-seed.txt";

    /** Mask given to the creator of an object whose class has no default instance permissions. */
    static final int FULL_CONTROL = 0x000F3FFF;

    private static InMemoryRepository instance;
    /** True in the JVM that serves its repository to others; it never takes another's. */
    private static boolean serving;
    /** Whether a server answers for the repository, by scheme://host:port of a connection URI. */
    private static final Map<String, Boolean> servers = new HashMap<>();

    /** Count of the changes of the served state; a client asks for the state only when it differs. */
    private long version;
    /** The server this state came from and goes back to on save(), or null. */
    private transient URI server;

    private final Domain domain;
    /** password by lower-case user name */
    private final Map<String, String> passwords = new HashMap<>();
    /** display name by lower-case user name */
    private final Map<String, String> userNames = new LinkedHashMap<>();
    /** members by lower-case group name */
    private final Map<String, List<String>> groups = new LinkedHashMap<>();
    /** user that seeding runs as */
    private String seedUser;

    private InMemoryRepository(Domain domain) {
        this.domain = domain;
    }

    /**
     * The repository a connection leads to: the one of this JVM, or the one of the server the
     * connection's URI names (see the class comment).
     */
    public static synchronized InMemoryRepository get(Connection conn) {
        if (conn != null && !serving && conn.getURI().startsWith("https://")) {
            try {
                fetch(new URI(conn.getURI()));
            } catch (java.net.URISyntaxException e) {
                // not a server's URL: this JVM's repository
            }
        }
        if (instance == null) {
            try (InputStream in = InMemoryRepository.class.getResourceAsStream(SEED)) {
                if (in == null) throw new IllegalStateException("Seed resource " + SEED + " is missing");
                instance = load(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read seed resource " + SEED, e);
            }
        }
        return instance;
    }

    public Domain getDomain() {
        return domain;
    }

    public synchronized boolean checkPassword(String user, String password) {
        return password.equals(passwords.get(user.toLowerCase()));
    }

    /** Display name of a user, or null for an unknown user. */
    public synchronized String getUserDisplayName(String user) {
        return userNames.get(user.toLowerCase());
    }

    /**
     * The user the current thread runs as.
     *
     * @throws EngineRuntimeException E_NOT_AUTHENTICATED when no subject of a known user is pushed
     */
    public synchronized String currentUser() {
        if (seedUser != null) return seedUser;
        Subject subject = UserContext.getAmbientSubject();
        if (subject != null) {
            for (Principal p : subject.getPrincipals(UserContext.RepositoryUser.class)) {
                if (userNames.containsKey(p.getName().toLowerCase())) return p.getName();
            }
        }
        throw new EngineRuntimeException(ExceptionCode.E_NOT_AUTHENTICATED, "No user is logged on on this thread");
    }

    /** USER or GROUP for a known principal name (any case), else null. */
    public synchronized SecurityPrincipalType principalType(String name) {
        if (name == null) return null;
        if (userNames.containsKey(name.toLowerCase())) return SecurityPrincipalType.USER;
        if (groups.containsKey(name.toLowerCase())) return SecurityPrincipalType.GROUP;
        return null;
    }

    /** The names of the known users or groups, in seed order. */
    public synchronized List<String> principalNames(SecurityPrincipalType type) {
        return new ArrayList<>(type == SecurityPrincipalType.GROUP ? groups.keySet() : userNames.keySet());
    }

    /** The members of a group (any case), none for an unknown one. */
    public synchronized List<String> groupMembers(String group) {
        return groups.getOrDefault(group.toLowerCase(), List.of());
    }

    /** Stores, updates or (after delete()) removes obj. */
    synchronized void save(RepositoryObject obj) {
        String user = currentUser();
        if (obj.pendingDelete && (obj instanceof PEConnectionPoint || obj instanceof IsolatedRegion)) {
            obj.pendingDelete = false;
            if (!domain.connectionPoints.remove(obj) && !domain.isolatedRegions.remove(obj)) {
                throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, obj.toString());
            }
            return;
        }
        ObjectStore os = obj.objectStore;
        if (os == null) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, obj + " cannot be saved");
        }
        if (obj.pendingDelete) {
            if (!obj.persisted || !os.objects.containsKey(obj.id)) {
                throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, obj.toString());
            }
            // the pending delete is used up even when refused, so the stored object stays usable
            obj.pendingDelete = false;
            obj.checkDeletable();
            os.objects.remove(obj.id);
            obj.persisted = false;
            changed();
            return;
        }
        try {
            resolveGrantees(obj.permissions);
            obj.validate();
        } catch (EngineRuntimeException e) {
            if (obj.persisted) obj.rollback();
            throw e;
        }
        Date now = new Date();
        if (!obj.persisted && obj != os) {
            if (os.findClass(obj.className) == null) {
                throw new EngineRuntimeException(ExceptionCode.E_BAD_CLASSID, "Class '" + obj.className + "' in object store '" + os.get_Name() + "'");
            }
            String key = obj.uniqueKey();
            if (key != null) {
                for (RepositoryObject other : os.objects.values()) {
                    if (other.kind() == obj.kind() && key.equalsIgnoreCase(other.uniqueKey())) {
                        throw new EngineRuntimeException(ExceptionCode.E_NOT_UNIQUE,
                                obj.kind().getSimpleName() + " '" + key + "' exists already in object store '" + os.get_Name() + "'");
                    }
                }
            }
            if (obj.permissions.isEmpty()) {
                ClassDefinition cd = os.findClass(obj.className);
                for (AccessPermission dip : cd.get_DefaultInstancePermissions()) {
                    obj.permissions.add(copy(dip));
                }
                if (obj.permissions.isEmpty()) obj.permissions.add(permission(user, FULL_CONTROL));
                resolveGrantees(obj.permissions);
            }
            obj.creator = user;
            obj.dateCreated = now;
            os.objects.put(obj.id, obj);
            obj.persisted = true;
        }
        obj.lastModifier = user;
        obj.dateLastModified = now;
        obj.updateSequenceNumber++;
        obj.snapshot();
        changed();
    }

    // ------------------------------------------------------------------ shared state

    /** A change was saved: counts it, and hands the state back to the server it came from. */
    private void changed() {
        version++;
        if (server != null) {
            try {
                HttpURLConnection http = open(server, "PUT");
                http.setDoOutput(true);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(serialize(this));
                }
                if (http.getResponseCode() != 200) throw new IOException("HTTP " + http.getResponseCode());
                version = Long.parseLong(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
            } catch (IOException e) {
                throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "Content server " + server + " did not take the change: " + e, e);
            }
        }
    }

    /**
     * Makes this JVM the one that serves its repository (the cluster stand-in's) and adds users
     * who can log on (name to password).
     */
    public static synchronized void serve(Map<String, String> users) {
        serving = true;
        InMemoryRepository repo = get(null);
        for (Map.Entry<String, String> user : users.entrySet()) {
            repo.passwords.put(user.getKey().toLowerCase(), user.getValue());
            repo.userNames.putIfAbsent(user.getKey().toLowerCase(), user.getKey());
        }
    }

    /** The served state, or null when the client's copy has that version already. */
    public static synchronized byte[] export(long clientVersion) throws IOException {
        InMemoryRepository repo = get(null);
        return repo.version == clientVersion ? null : serialize(repo);
    }

    /** Takes the state a client saved changes in as the served one; returns its version. */
    public static synchronized long replace(InputStream state) throws IOException {
        long next = get(null).version + 1;
        instance = deserialize(state);
        instance.version = next;
        return next;
    }

    /** Takes the server's state when it differs from this JVM's copy; no server: nothing. */
    private static void fetch(URI uri) {
        String key = uri.getScheme() + "://" + uri.getAuthority();
        if (Boolean.FALSE.equals(servers.get(key))) return;
        try {
            boolean current = instance != null && uri.equals(instance.server);
            URI ask = URI.create(uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath() + "?version=" + (current ? instance.version : -1));
            HttpURLConnection http = open(ask, "GET");
            int code = http.getResponseCode();
            if (code == 200) {
                instance = deserialize(http.getInputStream());
                instance.server = uri;
            } else if (code != 304) {
                servers.put(key, Boolean.FALSE);
                return;
            }
            servers.put(key, Boolean.TRUE);
        } catch (IOException e) {
            if (servers.containsKey(key)) {
                throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "Content server " + uri + " cannot be reached: " + e, e);
            }
            // no such server (unknown host, nothing listening): this JVM's repository
            servers.put(key, Boolean.FALSE);
        }
    }

    /** A connection to the stand-in server; its certificate is the self-signed one it makes at start. */
    private static HttpURLConnection open(URI uri, String method) throws IOException {
        HttpURLConnection http = (HttpURLConnection) uri.toURL().openConnection();
        if (http instanceof HttpsURLConnection) {
            try {
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, new TrustManager[] { new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                } }, null);
                ((HttpsURLConnection) http).setSSLSocketFactory(ctx.getSocketFactory());
                ((HttpsURLConnection) http).setHostnameVerifier((host, session) -> true);
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        http.setRequestMethod(method);
        http.setConnectTimeout(10000);
        http.setReadTimeout(60000);
        return http;
    }

    private static byte[] serialize(InMemoryRepository repo) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(repo);
        }
        return bytes.toByteArray();
    }

    private static InMemoryRepository deserialize(InputStream in) throws IOException {
        try (ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(in.readAllBytes()))) {
            objects.setObjectInputFilter(STATE_CLASSES);
            return (InMemoryRepository) objects.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    /** Resolves each grantee to USER or GROUP; an unknown one fails with E_SECURITY_PRINCIPAL_NOT_FOUND. */
    public void resolveGrantees(List<AccessPermission> permissions) {
        for (AccessPermission ap : permissions) {
            SecurityPrincipalType type = principalType(ap.get_GranteeName());
            if (type == null) {
                throw new EngineRuntimeException(ExceptionCode.E_SECURITY_PRINCIPAL_NOT_FOUND, "Grantee '" + ap.get_GranteeName() + "'");
            }
            ap.resolveGranteeType(type);
        }
    }

    private static AccessPermission copy(AccessPermission from) {
        AccessPermission ap = permission(from.get_GranteeName(), from.get_AccessMask());
        ap.set_AccessType(from.get_AccessType());
        ap.set_InheritableDepth(from.get_InheritableDepth());
        return ap;
    }

    private static AccessPermission permission(String grantee, int mask) {
        AccessPermission ap = new AccessPermission();
        ap.set_GranteeName(grantee);
        ap.set_AccessMask(mask);
        return ap;
    }

    // ------------------------------------------------------------------ seeding

    /**
     * Reads the seed: one record a line, fields split by '|', '#' starts a comment line. An object
     * store field of '*' applies the record to every object store declared so far.
     */
    static InMemoryRepository load(BufferedReader in) throws IOException {
        InMemoryRepository repo = null;
        Map<String, ObjectStore> stores = new LinkedHashMap<>();
        String line;
        int lineNo = 0;
        while ((line = in.readLine()) != null) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            try {
                if (f[0].equals("domain")) {
                    repo = new InMemoryRepository(new Domain(f[1]));
                    instance = repo;
                    continue;
                }
                if (f[0].equals("user")) {
                    repo.passwords.put(f[1].toLowerCase(), f[2]);
                    repo.userNames.put(f[1].toLowerCase(), f[3]);
                    if (repo.seedUser == null) repo.seedUser = f[1];
                    continue;
                }
                if (f[0].equals("group")) {
                    repo.groups.put(f[1].toLowerCase(), List.of(f[2].split(",")));
                    continue;
                }
                if (f[0].equals("objectstore")) {
                    ObjectStore os = new ObjectStore(repo.domain, f[1], f[2]);
                    os.permissions.add(permission(repo.seedUser, FULL_CONTROL | 0x71F00000));
                    repo.resolveGrantees(os.permissions);
                    os.snapshot();
                    os.persisted = true;
                    stores.put(f[1], os);
                    repo.domain.objectStores.add(os);
                    continue;
                }
                if (f[0].equals("connectionpoint")) {
                    IsolatedRegion region = null;
                    for (IsolatedRegion r : repo.domain.isolatedRegions) {
                        if (r.get_IsolatedRegionNumber().equals(Integer.valueOf(f[2]))) region = r;
                    }
                    RepositoryObject point = new PEConnectionPoint(f[1], f[3], region);
                    point.creator = point.lastModifier = repo.seedUser;
                    point.dateCreated = point.dateLastModified = new Date();
                    repo.domain.connectionPoints.add((PEConnectionPoint) point);
                    continue;
                }
                List<ObjectStore> targets = new ArrayList<>();
                if (f[1].equals("*")) targets.addAll(stores.values());
                else if (stores.containsKey(f[1])) targets.add(stores.get(f[1]));
                else throw new IllegalArgumentException("unknown object store '" + f[1] + "'");
                for (ObjectStore os : targets) {
                    repo.seed(os, f);
                }
            } catch (RuntimeException e) {
                throw new IllegalStateException("Seed " + SEED + " line " + lineNo + ": " + line + " - " + e, e);
            }
        }
        repo.seedUser = null;
        return repo;
    }

    private void seed(ObjectStore os, String[] f) {
        switch (f[0]) {
            case "class": {
                ClassDefinition superclass = f[2].equals("-") ? null : os.findClass(f[2]);
                ClassDefinition cd = superclass == null ? new ClassDefinition(os) : superclass.createSubclass();
                cd.set_SymbolicName(f[3]);
                cd.set_DisplayName(f[4]);
                // the class "ClassDefinition" may not exist yet while the first classes are seeded
                RepositoryObject o = cd;
                o.persisted = true;
                o.creator = o.lastModifier = seedUser;
                o.dateCreated = o.dateLastModified = new Date();
                o.permissions.add(permission(seedUser, FULL_CONTROL));
                resolveGrantees(o.permissions);
                o.snapshot();
                os.objects.put(o.id, o);
                if (f[3].equals("Folder")) {
                    Folder root = new Folder(os, "Folder");
                    os.setRootFolder(root);
                    save(root);
                }
                break;
            }
            case "folder": {
                String path = Folder.normalize(f[2]);
                int slash = path.lastIndexOf('/');
                Folder folder = new Folder(os, "Folder");
                folder.set_Parent(os.fetch(Folder.class, slash == 0 ? "/" : path.substring(0, slash)));
                folder.set_FolderName(path.substring(slash + 1));
                save(folder);
                break;
            }
            case "document": {
                Document doc = new Document(os, f[4]);
                doc.file(os.fetch(Folder.class, f[2]));
                doc.set_DocumentTitle(f[3]);
                doc.set_MimeType(f[5]);
                doc.setContent(f[6].getBytes(StandardCharsets.UTF_8));
                save(doc);
                break;
            }
            case "storagearea":
                save(new StorageArea(os, f[2]));
                break;
            case "storagepolicy": {
                StoragePolicy policy = new StoragePolicy(os);
                policy.set_DisplayName(f[2]);
                policy.set_FilterExpression("Id = " + os.fetch(StorageArea.class, f[3]).get_Id());
                save(policy);
                break;
            }
            case "affinitygroup":
                save(new CmTextSearchAffinityGroup(os, f[2]));
                break;
            case "indexarea": {
                CmTextSearchIndexArea area = new CmTextSearchIndexArea(os);
                area.set_DisplayName(f[2]);
                area.set_TextSearchAffinityGroup(os.fetch(CmTextSearchAffinityGroup.class, f[3]));
                area.set_RootDirectoryPath(f[4]);
                save(area);
                break;
            }
            case "securitypolicy":
                save(new SecurityPolicy(os, f[2]));
                break;
            case "action":
                save(new Action(os, f[2]));
                break;
            case "subscription":
                save(new Subscription(os, f[2]));
                break;
            case "sweep":
                save(new CmSweep(os, f[2]));
                break;
            case "choicelist": {
                ChoiceList cl = new ChoiceList(os);
                cl.set_DisplayName(f[2]);
                cl.set_DataType(TypeID.valueOf(f[3]));
                List<com.fentanix.api.admin.Choice> values = new ArrayList<>();
                for (String pair : f[4].split(",")) {
                    String[] nv = pair.split("=");
                    com.fentanix.api.admin.Choice c = new com.fentanix.api.admin.Choice();
                    c.set_DisplayName(nv[0]);
                    if (cl.get_DataType() == TypeID.LONG) {
                        c.set_ChoiceType(ChoiceType.INTEGER);
                        c.set_ChoiceIntegerValue(Integer.valueOf(nv[1]));
                    } else {
                        c.set_ChoiceType(ChoiceType.STRING);
                        c.set_ChoiceStringValue(nv[1]);
                    }
                    values.add(c);
                }
                cl.set_ChoiceValues(values);
                save(cl);
                break;
            }
            case "propertytemplate": {
                PropertyTemplate pt = new PropertyTemplate(os, TypeID.valueOf(f[4]));
                pt.set_SymbolicName(f[2]);
                pt.set_DisplayName(f[3]);
                pt.set_Cardinality(Cardinality.valueOf(f[5]));
                if (!f[6].isEmpty()) pt.set_ChoiceList(os.fetch(ChoiceList.class, f[6]));
                List<String> flags = List.of(f.length > 7 ? f[7].split(",") : new String[0]);
                pt.set_IsValueRequired(flags.contains("required"));
                pt.set_IsHidden(flags.contains("hidden"));
                pt.set_IsReadOnly(flags.contains("readonly"));
                if (f.length > 8) pt.set_MaximumLengthString(Integer.valueOf(f[8]));
                save(pt);
                break;
            }
            case "classproperty": {
                PropertyTemplate pt = os.fetch(PropertyTemplate.class, f[3]);
                for (ClassDefinition cd : os.get_ClassDefinitions()) {
                    if (os.isSubclass(cd.get_SymbolicName(), f[2])) cd.get_PropertyDefinitions().add(pt.createClassProperty());
                }
                break;
            }
            case "isolatedregion":
                RepositoryObject region = new IsolatedRegion(os, Integer.valueOf(f[2]), f[3]);
                region.creator = region.lastModifier = seedUser;
                region.dateCreated = region.dateLastModified = new Date();
                domain.isolatedRegions.add((IsolatedRegion) region);
                break;
            default:
                throw new IllegalArgumentException("unknown record '" + f[0] + "'");
        }
    }
}
