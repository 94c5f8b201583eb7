/*
 * Command-line driver that reads a user-to-permission file from the data directory (group.flat
 * unless an argument names another) and renders two VAT images. It first builds and renders a
 * permission-by-permission dissimilarity matrix, then a user-by-user one. Before each phase it
 * sets RoleVAT's static thresholds to 0, so no users or permissions are filtered out. The shared
 * Timer is reset and restarted between phases, so each printed time covers one phase.
 */
package com.ca.calabs.roleengineering.vat;

import java.io.File;
import java.util.Date;

public class RoleVATRun {

	public static final boolean profile = true;
	
	public static void main(String[] args) {
		String filename = null;
		if (args.length != 0){
			filename = "data"+File.separator+args[0];
		}else{ 
			filename = "data"+File.separator+"group.flat"; 
		}
		if (args.length == 1){
			filename = "data"+File.separator+args[0];
		}
		
		long start = new Date().getTime();
		Timer timer = new Timer();
		timer.start();
		
		System.out.println("permission dissimilarity");
		RoleVAT.userPermissionCount = 0;	
		RoleVAT.permissionUserCount = 0;
		
		// Long division runs before the widening to double, so this prints whole seconds, for
		// example 1999 ms shows as 1.0.
		double s  = (new Date().getTime() - start)/1000;
		System.out.println(filename+" Starting permission dissimilarity "+s);
		
		double [][] matrix = RoleVAT.createPermissionDissimilarityMatrix(filename, filename+"Permission.matrix", timer);
		System.out.println(filename+" Permission dissimilarity done "+timer.toString());
		
		RoleVAT.run(matrix, filename+"Permission.matrix");
		
		System.out.println(filename+" Permission.matrix done in "+timer.toString());
		timer.reset();
		timer.start();
		
		System.out.println("user dissimilarity");
		//Dissimilarity Matrix calculated for later reference
		RoleVAT.userPermissionCount = 0;	
		RoleVAT.permissionUserCount = 0;
		
		RoleVAT.run(RoleVAT.createUserDissimilarityMatrix(filename).getMatrix(), filename+"User.matrix");
		System.out.println(filename+"User.matrix done in "+timer.toString());
	}

	/**
	 * Builds the name of the synthetic user-permission data file.
	 */
	public static String generateSyntheticFile() {
		final int roleVATNumber = 1;
		int users = 500;
		int roles = 10;
		int permissions = 500;
		int maxRolesPerUser = 3;
		int minRolesPerUser = 1;
		int maxUsersPerRole = 50;
		int maxPermsPerRole = 5;

		// With / as the separator this gives data/roleVAT1u500r10p500, so the method returns
		// data/roleVAT1u500r10p500-user-permission.
		String baseName = "data"+File.separator+"roleVAT"+roleVATNumber+"u"+users+"r"+roles+"p"+permissions;
		
		return baseName + "-user-permission";
	}
}
