package com.lannora.ms.entity;

import java.util.List;

/**
 * The /user/qryResources answer as Gson maps it: the package's resources, one row each.
 */
public class PackageResourceInfo {

	public PackageResourceEntity packageResource;

	public static class PackageResourceEntity {

		public List<DataEntity> data;

		public static class DataEntity {
			/** 10 voice, 50 SMS, 60 data */
			public int resourceType;
			public String resourceName;
			public String resUnitName;
			public double totalAmount;
			public double usedAmount;
			public double balanceAmount;
		}
	}
}
