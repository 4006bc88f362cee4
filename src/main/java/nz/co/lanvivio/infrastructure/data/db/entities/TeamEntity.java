/*
 * Holds one team's name, address and donation totals as a DBFlow BaseModel. mapFromNetwork builds
 * a fresh instance from a TeamRedResponseModel. The fields are package-private, so
 * TeamEntity_Adapter in the same package reads and writes them directly without going through the
 * setters. The counts are Integer rather than int, so a missing number stays null and is stored as
 * NULL.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.structure.BaseModel;

import nz.co.lanvivio.infrastructure.data.network.TeamRedResponseModel;

public final class TeamEntity extends BaseModel {

	/**
	 * Primary key of the Teams row, used by the adapter's exists and getPrimaryConditionClause. It
	 * is filled from the network model's getDonationGroupId.
	 */
	String donationGroupGUID;

	/**
	 * Name of the team
	 */
	String teamRedName;

	/**
	 * Street address
	 */
	String street1;

	/**
	 * Second street line. It may be null, in which case it is stored as NULL.
	 */
	String street2;

	/**
	 * Suburb
	 */
	String suburb;
	/**
	 * City
	 */
	String city;
	/**
	 * Region
	 */
	String region;

	/**
	 * Total number of members
	 */
	Integer totalMembers;

	/**
	 * total number of whole blood donations from this group
	 */
	Integer totalWholeBlood;

	/**
	 * total number of plasma donations from this group
	 */
	Integer totalPlasma;

	/**
	 * total number of platelet donations from this group
	 */
	Integer totalPlatelet;

	/**
	 * Copied from the network model as is. Nothing in this class computes it from the donation
	 * totals.
	 */
	Integer livesSaved;

	public String getDonationGroupGUID() {
		return donationGroupGUID;
	}

	public void setDonationGroupGUID( String donationGroupGUID ) {
		this.donationGroupGUID = donationGroupGUID;
	}

	public String getTeamRedName() {
		return teamRedName;
	}

	public void setTeamRedName( String teamRedName ) {
		this.teamRedName = teamRedName;
	}

	public String getStreet1() {
		return street1;
	}

	public void setStreet1( String street1 ) {
		this.street1 = street1;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2( String street2 ) {
		this.street2 = street2;
	}

	public String getSuburb() {
		return suburb;
	}

	public void setSuburb( String suburb ) {
		this.suburb = suburb;
	}

	public String getCity() {
		return city;
	}

	public void setCity( String city ) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion( String region ) {
		this.region = region;
	}

	public Integer getTotalMembers() {
		return totalMembers;
	}

	public void setTotalMembers( Integer totalMembers ) {
		this.totalMembers = totalMembers;
	}

	public Integer getTotalWholeBlood() {
		return totalWholeBlood;
	}

	public void setTotalWholeBlood( Integer totalWholeBlood ) {
		this.totalWholeBlood = totalWholeBlood;
	}

	public Integer getTotalPlasma() {
		return totalPlasma;
	}

	public void setTotalPlasma( Integer totalPlasma ) {
		this.totalPlasma = totalPlasma;
	}

	public Integer getTotalPlatelet() {
		return totalPlatelet;
	}

	public void setTotalPlatelet( Integer totalPlatelet ) {
		this.totalPlatelet = totalPlatelet;
	}

	public Integer getLivesSaved() {
		return livesSaved;
	}

	public void setLivesSaved( Integer livesSaved ) {
		this.livesSaved = livesSaved;
	}

	/**
	 * Copies all twelve values one for one into a new entity. The only name that differs is the
	 * id, which comes from getDonationGroupId. The result is not saved, so the caller must persist
	 * it.
	 */
	public static TeamEntity mapFromNetwork( TeamRedResponseModel model ) {
		TeamEntity newTeam = new TeamEntity();
		newTeam.setDonationGroupGUID( model.getDonationGroupId() );
		newTeam.setTeamRedName( model.getTeamRedName() );
		newTeam.setStreet1( model.getStreet1() );
		newTeam.setStreet2( model.getStreet2() );
		newTeam.setSuburb( model.getSuburb() );
		newTeam.setCity( model.getCity() );
		newTeam.setRegion( model.getRegion() );
		newTeam.setTotalMembers( model.getTotalMembers() );
		newTeam.setTotalWholeBlood( model.getTotalWholeBlood() );
		newTeam.setTotalPlasma( model.getTotalPlasma() );
		newTeam.setTotalPlatelet( model.getTotalPlatelet() );
		newTeam.setLivesSaved( model.getLivesSaved() );
		return newTeam;
	}
}
