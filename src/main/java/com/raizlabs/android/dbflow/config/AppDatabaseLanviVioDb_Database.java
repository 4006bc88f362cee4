/*
 * Registers a database definition with the DBFlow library. The constructor links each entity class
 * to this definition in the shared holder and records upgrade migrations by target version. It
 * then fills the base class's model list, its table-name map, its adapter map and, for some
 * entities, its container-adapter map. Every adapter and container is built with both the holder
 * and this instance. The getter methods fix the database name, version 9, on-disk storage,
 * foreign-key support, and disabled consistency checks and backup.
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.sql.migration.Migration;

import java.util.ArrayList;
import java.util.List;

import nz.co.lanvivio.infrastructure.data.db.AppDatabase;
import nz.co.lanvivio.infrastructure.data.db.entities.AppointmentDetailsEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.AppointmentDetailsEntity_Adapter;
import nz.co.lanvivio.infrastructure.data.db.entities.AvailableDateEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.AvailableDateEntity_Adapter;
import nz.co.lanvivio.infrastructure.data.db.entities.CampaignEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.CampaignEntity_Adapter;
import nz.co.lanvivio.infrastructure.data.db.entities.DonationHistoryEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.DonationHistoryEntity_Adapter;
import nz.co.lanvivio.infrastructure.data.db.entities.FavouriteLocationEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.FavouriteLocationEntity_Adapter;
import nz.co.lanvivio.infrastructure.data.db.entities.FavouriteLocationEntity_Container;
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity_Adapter;
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity_Container;
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneEntity_Adapter;
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneEntity_Container;
import nz.co.lanvivio.infrastructure.data.db.entities.NotificationHistoryEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.NotificationHistoryEntity_Adapter;
import nz.co.lanvivio.infrastructure.data.db.entities.NotificationHistoryEntity_Container;
import nz.co.lanvivio.infrastructure.data.db.entities.OurBloodCentreEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.OurBloodCentreEntity_Adapter;
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameEntity_Adapter;
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameEntity_Container;
import nz.co.lanvivio.infrastructure.data.db.entities.TeamEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.TeamEntity_Adapter;
import nz.co.lanvivio.infrastructure.data.db.entities.TeamEntity_Container;
import nz.co.lanvivio.infrastructure.data.db.migrations.Migration10;
import nz.co.lanvivio.infrastructure.data.db.migrations.Migration11;
import nz.co.lanvivio.infrastructure.data.db.migrations.Migration12;
import nz.co.lanvivio.infrastructure.data.db.migrations.Migration13;
import nz.co.lanvivio.infrastructure.data.db.migrations.Migration14;
import nz.co.lanvivio.infrastructure.data.db.migrations.Migration15;
import nz.co.lanvivio.infrastructure.data.db.migrations.Migration16;
import nz.co.lanvivio.infrastructure.data.db.migrations.Migration17;
import nz.co.lanvivio.infrastructure.data.db.migrations.Migration18;
import nz.co.lanvivio.infrastructure.data.db.migrations.Migration2;
import nz.co.lanvivio.infrastructure.data.db.migrations.Migration7;
import nz.co.lanvivio.infrastructure.data.db.migrations.Migration8;
import nz.co.lanvivio.infrastructure.data.db.migrations.Migration9;

public final class AppDatabaseLanviVioDb_Database extends DatabaseDefinition {
  /**
   * Entries are written into the holder passed in here: putDatabaseForTable maps each of the
   * eleven entity classes to this definition, so a lookup by model class resolves to it.
   */
  public AppDatabaseLanviVioDb_Database(DatabaseHolder holder) {
    holder.putDatabaseForTable(DonationHistoryEntity.class, this);
    holder.putDatabaseForTable(FavouriteLocationEntity.class, this);
    holder.putDatabaseForTable(CampaignEntity.class, this);
    holder.putDatabaseForTable(AppointmentDetailsEntity.class, this);
    holder.putDatabaseForTable(OurBloodCentreEntity.class, this);
    holder.putDatabaseForTable(AvailableDateEntity.class, this);
    holder.putDatabaseForTable(LocationEntity.class, this);
    holder.putDatabaseForTable(NotificationHistoryEntity.class, this);
    holder.putDatabaseForTable(SelfieFrameEntity.class, this);
    holder.putDatabaseForTable(TeamEntity.class, this);
    holder.putDatabaseForTable(MilestoneEntity.class, this);

    // Migrations, keyed by the database version they upgrade to
    List<Migration> migrations2 = new ArrayList<>();
    // The list is stored in the map before it is filled. The map keeps the same reference, so
    // migrations added to the list afterwards are still seen through migrationMap.
    this.migrationMap.put(2, migrations2);
    // Version 2 has exactly one migration, and it targets AppointmentDetailsEntity.
    migrations2.add(new Migration2(AppointmentDetailsEntity.class));
    List<Migration> migrations7 = new ArrayList<>();
    // Version 7 likewise has one migration, aimed at NotificationHistoryEntity.
    this.migrationMap.put(7, migrations7);
    migrations7.add(new Migration7(NotificationHistoryEntity.class));
    // Key 9 equals getDatabaseVersion, so this list is the one tied to the current version. It
    // gets eleven migrations, one for each registered entity, and the list keeps the order of
    // these add calls, from TeamEntity down to MilestoneEntity.
    List<Migration> migrations9 = new ArrayList<>();
    this.migrationMap.put(9, migrations9);
    migrations9.add(new Migration18(TeamEntity.class));
    migrations9.add(new Migration17(SelfieFrameEntity.class));
    migrations9.add(new Migration16(OurBloodCentreEntity.class));
    migrations9.add(new Migration15(NotificationHistoryEntity.class));
    migrations9.add(new Migration14(LocationEntity.class));
    migrations9.add(new Migration13(FavouriteLocationEntity.class));
    migrations9.add(new Migration12(DonationHistoryEntity.class));
    migrations9.add(new Migration11(CampaignEntity.class));
    migrations9.add(new Migration10(AvailableDateEntity.class));
    migrations9.add(new Migration9(AppointmentDetailsEntity.class));
    migrations9.add(new Migration8(MilestoneEntity.class));

    // Every entity is registered the same way. Its class is added to models, its table name is
    // mapped to the class in modelTableNames, and an adapter built with holder and this is stored
    // in modelAdapters under that class. Looking up a class by table name therefore leads to the
    // adapter registered right after it.
    this.models.add(DonationHistoryEntity.class);
    this.modelTableNames.put("DonationHistory", DonationHistoryEntity.class);
    this.modelAdapters.put(DonationHistoryEntity.class, new DonationHistoryEntity_Adapter(holder, this));
    this.models.add(FavouriteLocationEntity.class);
    this.modelTableNames.put("FavouriteLocations", FavouriteLocationEntity.class);
    this.modelAdapters.put(FavouriteLocationEntity.class, new FavouriteLocationEntity_Adapter(holder, this));
    // Only six entities also get a container adapter: FavouriteLocation, Location,
    // NotificationHistory, SelfieFrame, Team and Milestone. DonationHistory, Campaign,
    // AppointmentDetails, OurBloodCentre and AvailableDate have no entry in
    // modelContainerAdapters.
    this.modelContainerAdapters.put(FavouriteLocationEntity.class, new FavouriteLocationEntity_Container(holder, this));
    this.models.add(CampaignEntity.class);
    this.modelTableNames.put("Campaigns", CampaignEntity.class);
    this.modelAdapters.put(CampaignEntity.class, new CampaignEntity_Adapter(holder, this));
    this.models.add(AppointmentDetailsEntity.class);
    this.modelTableNames.put("AppointmentDetails", AppointmentDetailsEntity.class);
    this.modelAdapters.put(AppointmentDetailsEntity.class, new AppointmentDetailsEntity_Adapter(holder, this));
    this.models.add(OurBloodCentreEntity.class);
    // The table-name keys are plain strings with no shared pattern ("OurBloodCentres" here,
    // "LocationEntities" below). Each key has to be copied exactly when it is changed or used
    // elsewhere.
    this.modelTableNames.put("OurBloodCentres", OurBloodCentreEntity.class);
    this.modelAdapters.put(OurBloodCentreEntity.class, new OurBloodCentreEntity_Adapter(holder, this));
    this.models.add(AvailableDateEntity.class);
    this.modelTableNames.put("AvailableDates", AvailableDateEntity.class);
    this.modelAdapters.put(AvailableDateEntity.class, new AvailableDateEntity_Adapter(holder, this));
    this.models.add(LocationEntity.class);
    this.modelTableNames.put("LocationEntities", LocationEntity.class);
    this.modelAdapters.put(LocationEntity.class, new LocationEntity_Adapter(holder, this));
    this.modelContainerAdapters.put(LocationEntity.class, new LocationEntity_Container(holder, this));
    this.models.add(NotificationHistoryEntity.class);
    this.modelTableNames.put("NotificationHistories", NotificationHistoryEntity.class);
    this.modelAdapters.put(NotificationHistoryEntity.class, new NotificationHistoryEntity_Adapter(holder, this));
    this.modelContainerAdapters.put(NotificationHistoryEntity.class,
        new NotificationHistoryEntity_Container(holder, this));
    this.models.add(SelfieFrameEntity.class);
    this.modelTableNames.put("SelfieFrames", SelfieFrameEntity.class);
    this.modelAdapters.put(SelfieFrameEntity.class, new SelfieFrameEntity_Adapter(holder, this));
    this.modelContainerAdapters.put(SelfieFrameEntity.class, new SelfieFrameEntity_Container(holder, this));
    this.models.add(TeamEntity.class);
    this.modelTableNames.put("Teams", TeamEntity.class);
    this.modelAdapters.put(TeamEntity.class, new TeamEntity_Adapter(holder, this));
    this.modelContainerAdapters.put(TeamEntity.class, new TeamEntity_Container(holder, this));
    this.models.add(MilestoneEntity.class);
    this.modelTableNames.put("Milestones", MilestoneEntity.class);
    this.modelAdapters.put(MilestoneEntity.class, new MilestoneEntity_Adapter(holder, this));
    this.modelContainerAdapters.put(MilestoneEntity.class, new MilestoneEntity_Container(holder, this));
  }

  /**
   * Fixed name that identifies this definition; it is returned as a literal, not derived from the
   * associated class.
   */
  public final String getDatabaseName() {
    return "LanviVioDb";
  }

  /**
   * Returning true declares foreign-key support for this database.
   */
  public final boolean isForeignKeysSupported() {
    return true;
  }

  /**
   * Version 9 is the highest key in migrationMap, whose keys are 2, 7 and 9. Raising this number
   * without adding a matching key leaves no migrations stored under the new version.
   */
  public final int getDatabaseVersion() {
    return 9;
  }

  /**
   * False means the database is kept in storage rather than in memory only.
   */
  public final boolean isInMemory() {
    return false;
  }

  /**
   * Consistency checks are turned off, so none are requested for this database.
   */
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  /**
   * Backup is turned off for this database.
   */
  public final boolean backupEnabled() {
    return false;
  }

  /**
   * Links this generated definition to AppDatabase, the class it was produced for.
   */
  public final Class getAssociatedDatabaseClassFile() {
    return AppDatabase.class;
  }
}
