package com.ca.calabs.roleengineering.vat;

import com.ca.calabs.vat.DistanceFunction;
import com.ca.calabs.vat.FastVAT;
import com.ca.calabs.vat.ImageExporter;
import com.ca.calabs.vat.MatrixInfo;
import com.ca.calabs.vat.MetaDesc;
import com.ca.calabs.vat.MetaDescParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Given a file with either user to permission associations or permission to user
 * mapping (it doesn't matter which), calculates the Dissimilarity Matrix, which
 * is then visualized as a .png using VAT.
 */
public class RoleVAT {
	/**
	 * Only the map-based createUserDissimilarityMatrix logs here; the file-based methods print to
	 * standard output.
	 */
	private static Logger LOG = LoggerFactory.getLogger(RoleVAT.class);
	public static final String USERS = "users";
	public static final String RESOURCES = "resources";
	public static final String ROLES = "roles";
	
	//if true, dissimilarities above filterThreshold are reported as 1
	public static boolean filter = false; 
	/**
	 * Used only when filter is true, and only values strictly above it become 1: with 0.5, a
	 * dissimilarity of 0.6 is reported as 1 and 0.5 stays 0.5.
	 */
	public static double filterThreshold = 0.5;

	//when creating the data to be passed to VAT, couple optional ways to delete
	//users and permissions that are deemed uninteresting,
	//they have only a few associations.
	public static int userPermissionCount = 0;
	/**
	 * These are static and shared by every call, so set both before each run. The file parsers
	 * drop entries at or below them, so 0 keeps every user that has a permission.
	 */
	public static int permissionUserCount = 0;

	/**
	 * Reorders the given dissimilarity matrix with VAT and writes it as a png image.
	 * @param matrix the dissimilarity matrix
	 * @param filename the image file to write
	 */	
	public static void run(double matrix[][], String filename){
		try {
			    // The matrix is reordered by VAT before export. Any failure is only printed, and
			    // "done" is still printed after it.
			    ImageIO.write(ImageExporter.exportMatrix(FastVAT.vatReorder(matrix)), 
			                  "png",new File(filename));
		} catch (Exception e) { e.printStackTrace(); }
	    System.out.println("RoleVAT.run() done");		
	}
	
	/**
	 * Runs VAT on a dissimilarity matrix file and writes the image to the 
	 * same name with a .png suffix.
	 * @param filename the matrix file
	 */	
	public static void run(String filename){
		try {
			// The image name is the input name with ".png" appended, e.g. "a.matrix" becomes
			// "a.matrix.png".
			FastVAT.run(new String[]{"-i",filename, "-o",filename+".png"});
		} catch (Exception e) { e.printStackTrace(); }
	    System.out.println("RoleVAT.run() done");		
	}
	
	/**
	 * input: a file of the format:
	 * {@literal
	 *<USER> [, <permission>][, <permission>]...[, <permission>]\n
	 *<USER> [, <permission>][, <permission>]...[, <permission>]\n
	 *<USER> [, <permission>][, <permission>]...[, <permission>]\n
	 *...
	 *<USER> [, <permission>][, <permission>]...[, <permission>]\n
	 *	where each user is followed by all the permissions which he has. 
	 *}
	 * @param path the file to parse
	 * @return matrix info with a users by users dissimilarity matrix
	 */
	public static MatrixInfo createUserDissimilarityMatrix(String path){
		return createUserDissimilarityMatrix(new File(path));
	}
	
	/**
	 * input: a file of the format:
	 * {@literal
	 *<USER> [, <permission>][, <permission>]...[, <permission>]\n
	 *<USER> [, <permission>][, <permission>]...[, <permission>]\n
	 *<USER> [, <permission>][, <permission>]...[, <permission>]\n
	 *...
	 *<USER> [, <permission>][, <permission>]...[, <permission>]\n
	 *	where each user is followed by all the permissions which he has. 
	 *}
	 * @param file the file to parse
	 * @return matrix info with a users by users dissimilarity matrix
	 */
	public static MatrixInfo createUserDissimilarityMatrix(File file){
		Map<String, Set<String>> userPermissions = new HashMap<String, Set<String>>();
		HashMap<String, Integer> permissionCount= new HashMap<String, Integer>();
		HashSet<String> junkPermissions = new HashSet<String>();
		
		String line;
		int r = 0;
		int deletedUserCount = 0;
		try {
			Set<String> set; 
			BufferedReader in = new BufferedReader(new FileReader(file));
			while((line=in.readLine())!= null){
				r++;
				// Fields are split on commas only and each is trimmed, so "bob, perm1" gives user
				// "bob" and permission "perm1".
				StringTokenizer st = new StringTokenizer(line, ",");
				if (!st.hasMoreTokens()) 
					continue;
				String user = st.nextToken().trim();
				// A user listed on several lines gets one merged set, and the size check below is
				// made on the merged set. Permissions are counted once the file is read, so a
				// merged set is counted once.
				set = userPermissions.get(user); 
				if (set == null) 
					set = new HashSet<String>();
				while(st.hasMoreTokens())
					set.add(st.nextToken().trim());
				// A line holding only a user name is skipped and is not counted as a deleted user.
				if (set.isEmpty()) 
					continue; //skip empty
				//keep the user only if he has more permissions than the count
				if (set.size() > userPermissionCount){
					userPermissions.put(user, set);
				} else {
					deletedUserCount++;
				}
			}
		}catch (Exception e){ System.err.println("input file read error"); e.printStackTrace();}
		for (Set<String> set : userPermissions.values())
			incrementStringCounts(set, permissionCount);

		if (userPermissionCount > 0){
			System.out.println(" deleted "+deletedUserCount + 
					" users with "+userPermissionCount+" or less permission(s)");
		} else
			System.out.println(" no users deleted");

		/*
		 * Permissions held by only a few users are treated as junk and
		 * removed from every user; users left without permissions are dropped.
		 */
		if (permissionUserCount > 0){
			for(String key : permissionCount.keySet()){
				// Counts cover only kept users. A permission at or below permissionUserCount is
				// junk, so with a limit of 1, a permission held by one user is removed.
				if (permissionCount.get(key) <= permissionUserCount){
					junkPermissions.add(key);
				}
			}
			
			if (junkPermissions.size() > 0){
				// Users are removed through the iterator so the key set can change while it is
				// being walked.
				Iterator<String> user = userPermissions.keySet().iterator();
				while(user.hasNext()){
					String u = user.next();
					userPermissions.get(u).removeAll(junkPermissions);
					if (userPermissions.get(u).isEmpty())
						user.remove();
				}
				System.out.println(" deleted "+junkPermissions.size()+" permissions with "+
						permissionUserCount+" or less user(s)");
			} else{
				System.out.println(" no permissions deleted");
			}
		} else {
			System.out.println(" no permissions deleted");
		}
		
		int perms = 0;
		System.out.println(userPermissions.size() + " users");
		if (permissionUserCount > 0)
			perms = permissionCount.size()-junkPermissions.size();
		else
			perms = permissionCount.size();
		System.out.println(perms + " permissions");

		// Rows follow the map's iteration order, and every value here is a HashSet, as
		// calcDissimMatrix requires.
		double[][] matrix = calcDissimMatrix(userPermissions);

		UserDesc[] userDescs = new UserDesc[userPermissions.size()];
		int index = 0;
		for (String user : userPermissions.keySet()) {
			Set<Resource> resources = new HashSet<Resource>();
			Set<MetaDesc<?>> resDescs = new HashSet<MetaDesc<?>>();
			for (String permission : userPermissions.get(user)) {
				resources.add(new Resource(permission));
				resDescs.add(new ResDesc<>(permission, permission));
			}
			userDescs[index++] = new UserDesc<>(user, resources, resDescs);
		}
		return new MatrixInfo(matrix,userDescs);
	}
	
	
	public static <U> MatrixInfo createDissimMatrix(File file, MetaDescParser parser, String sectionName, DistanceFunction<U> distanceFunction) throws IOException {
		// cleanupAssociations compares with "less than", so here an entry with exactly
		// userPermissionCount associations is kept, unlike in the file parsers.
		Set descriptions = parser.parseFile(new FileInputStream(file)).getDesc(sectionName);
		RoleVATLogic.cleanupAssociations(descriptions, userPermissionCount, permissionUserCount);
		return RoleVATLogic.createDissimMatrix(descriptions, distanceFunction);
	}
	
	/**
	 * A dissimilarity matrix comparing permissions to each other by the users 
	 * holding them.
	 * @param filename the user to permission file to parse
	 * @param vat_png_file not used
	 * @param timer optional timer used for progress output
	 */	
	public static double[][] createPermissionDissimilarityMatrix(String filename, String vat_png_file, Timer timer){
		return createPermissionDissimilarityMatrix(new File(filename), timer).getMatrix();
	}
	
	public static MatrixInfo createPermissionDissimilarityMatrix(File file, Timer timer){
		Map<String, Set<String>> permissionUsers = new HashMap<String, Set<String>>();
		String line;
		
		// One set is reused and cleared for each line. Only user names are stored in
		// permissionUsers, so the reuse does not leak between lines.
		HashSet<String> userPermissions = new HashSet();
		//populate filtered permissions map into dissim matrix
		int deletedUserCount = 0;
		int userCount = 0;
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			while((line=in.readLine())!= null){
				StringTokenizer st = new StringTokenizer(line, ",");
				if (!st.hasMoreTokens()) 
					continue;

				// Each line is judged on its own: a user split over several lines is checked once
				// per line, and userCount counts lines, not distinct users.
				String user = st.nextToken().trim();
				userPermissions.clear();
				while(st.hasMoreTokens())
					userPermissions.add(st.nextToken().trim());
				// With userPermissionCount 0, a line with only a user name fails 0 > 0 and is
				// counted as deleted.
				if (userPermissions.size() > userPermissionCount){
					userCount++;
					for(String permission : userPermissions){
						if (!permissionUsers.containsKey(permission)){
							permissionUsers.put(permission, new HashSet<String>());
						}
						permissionUsers.get(permission).add(user);
					}
				} else {
					deletedUserCount++;
				}
			}
		}catch (Exception e){ System.err.println("input file read error"); e.printStackTrace();}
		if (timer != null)
			System.out.println("Finished reading input file. time: "+timer.toString());

		if (userPermissionCount > 0){
			System.out.println(" deleted "+deletedUserCount + 
					" users with "+userPermissionCount+" or less permission(s)");
		} else
			System.out.println(" no users deleted");

		
		//remove the permissions that have no more users than permissionUserCount
		deletedUserCount = 0; //reusing variable
		Iterator<String> permissions = permissionUsers.keySet().iterator();
		while (permissions.hasNext()){
			// A permission held by permissionUserCount or fewer users is removed. With 0 none are
			// removed, since every stored permission has at least one user.
			if (permissionUsers.get(permissions.next()).size() <= permissionUserCount){
				permissions.remove();
				deletedUserCount++;
			}
		}

		if (timer != null)
			System.out.println("Finished removing users: "+timer.toString());

		if (deletedUserCount > 0){
			System.out.println(" deleted "+deletedUserCount+" permissions with "+
					permissionUserCount+" or less user(s)");
		} else{
			System.out.println(" no permissions deleted");
		}
		
		int perms = permissionUsers.size();
		System.out.println(userCount + " users");
		System.out.println(perms + " permissions");
		// This gives a permissions by permissions matrix in the map's iteration order.
		double[][] matrix = calcDissimMatrix(permissionUsers);
		
		ResDesc[] resDescs = new ResDesc[permissionUsers.size()];
		int index = 0;
		for (String permission : permissionUsers.keySet()) {
			Set<User> users = new HashSet<User>();
			Set<MetaDesc<?>> userDescs = new HashSet<MetaDesc<?>>();
			for (String user : permissionUsers.get(permission)) {
				users.add(new User(user));
				userDescs.add(new UserDesc<>(user, user));
			}
			resDescs[index++] = new ResDesc<>(permission, users, userDescs);
		}
						
		return new MatrixInfo(matrix,resDescs);
	}
	
	/**
	 * A dissimilarity matrix comparing users to each other by their permissions.
	 * Users and permissions with few associations are removed from the given map.
	 * @param userPermissions users mapped to their permissions
	 * @return matrix info with a users by users dissimilarity matrix
	 */
	public static MatrixInfo createUserDissimilarityMatrix(Map<String, Set<String>> userPermissions){
		Map<String, Integer> permissionCount = new HashMap<String, Integer>();
		Set<String> junkPermissions = new HashSet<String>();
		// This is a live view of the key set: removing from it removes entries from the caller's
		// map, so the argument is changed in place.
		Set<String> users = userPermissions.keySet();
		Set<String> usersToRemove = new HashSet<String>();
		for (String user : users) {
			Set<String> permissions = userPermissions.get(user);
			// The test is strictly less: with userPermissionCount 2, a user with exactly 2
			// permissions is kept here, though the file parser drops such a user.
			if (permissions.size() < userPermissionCount) {
				usersToRemove.add(user);
				continue;
			}
			for (String permission : permissions) {
				Integer count = permissionCount.get(permission);
				if (count == null)
					count = 1;
				else
					count = count + 1;
				permissionCount.put(permission, count);
			}
		}
		int deletedUserCount = usersToRemove.size();
		// Users are removed after the loop so the key set does not change while it is being
		// iterated.
		users.removeAll(usersToRemove);
		if (userPermissionCount > 0){
			LOG.debug(" deleted "+deletedUserCount + 
					" users with "+userPermissionCount+" or less permission(s)");
		} else
			LOG.debug(" no users deleted");

		if (permissionUserCount > 0){
			for(String key : permissionCount.keySet()){
				if (permissionCount.get(key) <= permissionUserCount){
					junkPermissions.add(key);
				}
			}
			
			if (junkPermissions.size() > 0){
				Set<String> emptyUsers = new HashSet<String>();
				for (String user : users) {
					// This removes permissions from the caller's own sets.
					userPermissions.get(user).removeAll(junkPermissions);
					if (userPermissions.get(user).isEmpty())
						emptyUsers.add(user);
				}
				users.removeAll(emptyUsers);
				LOG.debug(" deleted "+junkPermissions.size()+" permissions with "+
						permissionUserCount+" or less user(s)");
			} else{
				LOG.debug(" no permissions deleted");
			}
		} else {
			LOG.debug(" no permissions deleted");
		}
		
		LOG.debug(userPermissions.size() + " users");
		int perms = permissionCount.size()-junkPermissions.size();
		LOG.debug(perms + " permissions");

		// The matrix rows and userDescs both walk the same map, so row i and userDescs[i] name the
		// same user.
		double[][] matrix = calcDissimMatrix(userPermissions);

		UserDesc[] userDescs = new UserDesc[userPermissions.size()];
		int index = 0;
		for (String user : users) {
			Set<Resource> resources = new HashSet<Resource>();
			Set<String> permissions = userPermissions.get(user);
			Set<MetaDesc<?>> resDescs = new HashSet<MetaDesc<?>>();
			for (String permission : permissions) {
				resources.add(new Resource(permission));
				resDescs.add(new ResDesc<>(permission, permission));
			}
			userDescs[index++] = new UserDesc<>(user, resources, resDescs);
		}
		return new MatrixInfo(matrix,userDescs);
	}
	
	/**
	 * Calculate the dissimilarity matrix.  This code is very 
	 * time consuming and/or resource intensive. 
	 * The values of the map are expected to be HashSets.
	 * @param usersAndResources entities mapped to their associations
	 */
	protected static double[][] calcDissimMatrix(Map<String, Set<String>> usersAndResources){
		Collection<Set<String>> userResourcesValues = usersAndResources.values();
		
		//Create dissimilarity matrix
		HashSet<String>[] tmp = userResourcesValues.toArray(new HashSet[userResourcesValues.size()]);
		double[][] dIM = new double[tmp.length][];
		for (int i = 0; i<dIM.length; i++){
			dIM[i]=new double[dIM.length];
		}
		
		// Only the lower triangle is computed and then mirrored, which takes n(n-1)/2 calls; 1000
		// entries need 499,500.
		for (int i = 0; i < dIM.length; i++){
			for (int j = 0; j < i; j++){
				double dissim = fastDissim(tmp[i] , tmp[j]);
				
				dIM[i][j]= dissim;
				dIM[j][i]= dissim;
			}
			dIM[i][i] = 0;
			
		}
		return dIM;		
	}

	/**
	 * After one call per kept user, the map holds the number of users that have each permission.
	 */
	public static void incrementStringCounts(
			Set<String> set, HashMap<String, Integer> map) {
		for (String permission : set){
			//for each permission associated with the user
			//update the permission counter
			if (map.containsKey(permission))
				map.put(permission, map.get(permission)+1);
			else
				map.put(permission, 1);
		}
	}

	/**
	 * Implements the Jaccard Similarity Coefficient
	 * to the Dissimilarity Index. 
	 * The Jaccard similarity coefficient is a statistic used for 
	 * comparing the similarity and diversity of sample sets, 
	 * defined as the size of the intersection of two sets divided by the 
	 * size of the union of two sets.
	 * This method copies the sets to build their union and intersection 
	 * and returns the dissimilarity as double.
	 * @param one Set of objects user can use
	 * @param two Set of objects another user can use
	 * @return double dissimilarity
	 */
	public static double dissimilarity(Set<String> one, Set<String> two){
		HashSet<String> union = new HashSet<String>(one);
		union.addAll(two);
		HashSet<String> intersect = new HashSet<String>(one);
		intersect.retainAll(two);
		// Example: {a,b,c} and {b,c,d} have an intersection of 2 and a union of 4, giving 1 - 2/4
		// = 0.5. Two empty sets give 0/0, which is NaN, and NaN passes through the filter
		// unchanged.
		double dissim = 1-(1.0*(intersect.size()))/union.size();
		
		//filter dissim threshold
		return (filter && dissim > filterThreshold) ? 1 : dissim;
	}


	/**
	 * Implements the Jaccard Similarity Coefficient
	 * to the Dissimilarity Index.
	 * The intersection is counted by walking the smaller set and looking up 
	 * each element in the larger one, without copying the sets.
	 * @param one Set of objects user can use
	 * @param two Set of objects another user can use
	 * @return double dissimilarity
	 */
	public static final double fastDissim(HashSet<String> one, HashSet<String> two){
		int size1 = one.size();
		int size2 = two.size();
		HashSet<String> outer = null;
		HashSet<String> inner = null;
		// The smaller set is walked, so the loop runs min(size1, size2) times.
		if (size1 <= size2) {
			outer = one;
			inner = two;
		}else{
			outer = two;
			inner = one;
		}
		
		int interCount = 0;
		
		for (String perm : outer) {
			if (inner.contains(perm)) 
				interCount++;
		}
		
		// The union size is size1 + size2 - interCount; for the example above this is 3 + 3 - 2 =
		// 4, giving the same 0.5 as dissimilarity().
		double dissim = 1-(1.0*interCount)/(size1+size2-interCount);
				
		//filter dissim threshold
		return (filter && dissim > filterThreshold) ? 1 : dissim;
	}

}
