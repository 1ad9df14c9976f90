-- Schema of both databases: "branch" (persistence unit PU) and "central" (WisechoicePU).
-- scripts/db.sh loads this file, then seed.sql, into each of them.
--
-- One table per entity, with the column names of its annotations, plus the tables that only native
-- SQL uses: log, otp, purchasingsummary and accessright. Table names are lower case as the code
-- spells them (MariaDB on Linux compares table names case-sensitively).
-- Types: char/Character -> CHAR(1), boolean -> TINYINT(1), Date -> DATETIME, Long ids -> BIGINT,
-- quantities, prices and amounts -> DOUBLE (native queries cast their results to Double).
--
-- Foreign keys are declared only from detail lines to their document header. Masters are copied
-- between the two databases one kind at a time (DataSync: customers before sites, receivings before
-- suppliers, users without their groups, items without their units), so links to master tables are
-- indexed but not enforced.

SET FOREIGN_KEY_CHECKS = 0;

-- ---------------------------------------------------------------- masters

CREATE TABLE site (
    SiteCode        VARCHAR(15)  NOT NULL,
    SiteName        VARCHAR(100) NOT NULL,
    CompanyName     VARCHAR(100) NULL,
    Address1        VARCHAR(255) NULL,
    Address2        VARCHAR(255) NULL,
    TelephoneNo     VARCHAR(45)  NULL,
    EditPrice       TINYINT(1)   NOT NULL DEFAULT 0,
    Quota           DOUBLE       NULL,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (SiteCode)
) ENGINE = InnoDB;

CREATE TABLE usergroup (
    GroupCode       VARCHAR(15)  NOT NULL,
    GroupDesc       VARCHAR(100) NULL,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (GroupCode)
) ENGINE = InnoDB;

-- Rights of an access group, e.g. ('ADMIN', 'Withdrawal - Approve'). Read by
-- LoginInfo.initAcess on the central database, edited by UsergroupPanel.
CREATE TABLE accessright (
    GroupCode       VARCHAR(15)  NOT NULL,
    Rights          VARCHAR(100) NOT NULL,
    PRIMARY KEY (GroupCode, Rights)
) ENGINE = InnoDB;

CREATE TABLE user (
    UserCode        VARCHAR(15)  NOT NULL,
    UserName        VARCHAR(100) NOT NULL,
    Password        VARCHAR(100) NOT NULL,
    GroupCode       VARCHAR(15)  NOT NULL,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (UserCode),
    KEY user_GroupCode (GroupCode)
) ENGINE = InnoDB;

-- One row, SystemID = 1 (TRUE). Central: the program version. Branch: also this branch's site.
CREATE TABLE system (
    SystemID        TINYINT(1)   NOT NULL,
    Version         VARCHAR(10)  NOT NULL,
    SiteCode        VARCHAR(15)  NULL,
    PRIMARY KEY (SystemID)
) ENGINE = InnoDB;

CREATE TABLE terms (
    TermCode        VARCHAR(15)  NOT NULL,
    TermDesc        VARCHAR(100) NULL,
    ReferenceDate   CHAR(1)      NULL,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (TermCode)
) ENGINE = InnoDB;

CREATE TABLE supplier (
    SupplierCode    VARCHAR(15)  NOT NULL,
    SupplierName    VARCHAR(100) NOT NULL,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (SupplierCode)
) ENGINE = InnoDB;

CREATE TABLE series (
    SeriesCode      VARCHAR(15)  NOT NULL,
    SeriesDesc      VARCHAR(45)  NULL,
    LastSeries      BIGINT       NOT NULL DEFAULT 0,
    SeriesLength    INT          NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (SeriesCode)
) ENGINE = InnoDB;

CREATE TABLE itemgroup (
    ItemGroupCode   VARCHAR(45)  NOT NULL,
    ItemGroupDesc   VARCHAR(100) NOT NULL,
    SeriesCode      VARCHAR(15)  NULL,
    Inventory       TINYINT(1)   NOT NULL DEFAULT 1,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (ItemGroupCode),
    KEY itemgroup_SeriesCode (SeriesCode)
) ENGINE = InnoDB;

CREATE TABLE unitofmeasure (
    UnitOfMeasureCode VARCHAR(15) NOT NULL,
    UnitOfMeasureDesc VARCHAR(45) NOT NULL,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (UnitOfMeasureCode)
) ENGINE = InnoDB;

CREATE TABLE shipper (
    ShipperCode     VARCHAR(15)  NOT NULL,
    ShipperName     VARCHAR(100) NOT NULL,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (ShipperCode)
) ENGINE = InnoDB;

CREATE TABLE bank (
    BankCode        VARCHAR(15)  NOT NULL,
    BankName        VARCHAR(45)  NULL,
    Branch          VARCHAR(45)  NULL,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (BankCode)
) ENGINE = InnoDB;

CREATE TABLE customer (
    CustomerCode    VARCHAR(45)  NOT NULL,
    CustomerName    VARCHAR(100) NOT NULL,
    Address         VARCHAR(255) NULL,
    Type            CHAR(1)      NOT NULL,
    Discount        FLOAT        NOT NULL DEFAULT 0,
    CreditLimit     DOUBLE       NULL,
    EWT             TINYINT(1)   NOT NULL DEFAULT 0,
    Status          CHAR(1)      NOT NULL,
    CellphoneNo     VARCHAR(45)  NULL,
    ClaimedBy       VARCHAR(45)  NULL,
    ClaimedDate     DATETIME     NULL,
    cardLocation    VARCHAR(15)  NULL,  -- CustomerMaster adds customers without it; RewardCardClaim sets it
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (CustomerCode),
    KEY customer_cardLocation (cardLocation)
) ENGINE = InnoDB;

CREATE TABLE customerimage (
    CustomerCode    VARCHAR(45)  NOT NULL,
    Image           LONGBLOB     NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NOT NULL,
    UpdatedDate     DATETIME     NOT NULL,
    PRIMARY KEY (CustomerCode)
) ENGINE = InnoDB;

CREATE TABLE item (
    ItemCode        VARCHAR(45)  NOT NULL,
    ItemDesc        VARCHAR(100) NOT NULL,
    ItemSpecs       VARCHAR(100) NULL,
    Status          CHAR(1)      NOT NULL,
    UseUnit         VARCHAR(15)  NOT NULL,
    BuyUnit         VARCHAR(15)  NOT NULL,
    ItemGroupCode   VARCHAR(45)  NOT NULL,
    Discount        DOUBLE       NULL,
    MinimumQty      DOUBLE       NULL,
    Conversion      FLOAT        NOT NULL,
    SellingPrice    DOUBLE       NULL,
    CardPrice       DOUBLE       NULL,
    Cost            DOUBLE       NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (ItemCode),
    KEY item_UseUnit (UseUnit),
    KEY item_BuyUnit (BuyUnit),
    KEY item_ItemGroupCode (ItemGroupCode)
) ENGINE = InnoDB;

CREATE TABLE promo (
    PromoID         INT          NOT NULL AUTO_INCREMENT,
    ItemCode        VARCHAR(45)  NOT NULL,
    PromoCode       VARCHAR(45)  NOT NULL,
    Price           DOUBLE       NOT NULL,
    EffectivityDate DATETIME     NOT NULL,
    EndDate         DATETIME     NULL,
    Percent         FLOAT        NULL,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (PromoID),
    KEY promo_ItemCode (ItemCode)
) ENGINE = InnoDB;

-- ---------------------------------------------------------------- purchase orders

-- Purchase order header; no entity maps it (PurchasingDialog reads it with native SQL). It must not
-- get OrderQuantity, ReceivedQuantity or ItemCode columns: PurchasingDialog names those unqualified.
CREATE TABLE purchasingsummary (
    PurchasingNo    VARCHAR(15)  NOT NULL,
    SupplierCode    VARCHAR(15)  NULL,
    DocumentDate    DATETIME     NULL,
    DeliveryDate    DATETIME     NULL,
    PreparedBy      VARCHAR(15)  NULL,
    ApprovedBy      VARCHAR(15)  NULL,
    ApprovedDate    DATETIME     NULL,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (PurchasingNo),
    KEY purchasingsummary_SupplierCode (SupplierCode)
) ENGINE = InnoDB;

-- PurchasingNo is a plain column (entity Purchasing), not enforced against purchasingsummary: item
-- merges cascade into purchasing rows on databases that have no order headers.
CREATE TABLE purchasing (
    PurchasingID    BIGINT       NOT NULL AUTO_INCREMENT,
    PurchasingNo    VARCHAR(15)  NOT NULL,
    ItemCode        VARCHAR(45)  NOT NULL,
    OrderQuantity   DOUBLE       NOT NULL DEFAULT 0,
    ReceivedQuantity DOUBLE      NOT NULL DEFAULT 0,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (PurchasingID),
    KEY purchasing_PurchasingNo (PurchasingNo),
    KEY purchasing_ItemCode (ItemCode)
) ENGINE = InnoDB;

-- ---------------------------------------------------------------- receivings

-- Must not get ItemCode, Price, ReceivedQuantity or ReceivingID columns (StockCardDialog and the
-- inventory reports name them unqualified).
CREATE TABLE receivingsummary (
    ReceivingNo     VARCHAR(15)  NOT NULL,
    Type            CHAR(1)      NULL,
    SupplierCode    VARCHAR(15)  NULL,
    SiteCode        VARCHAR(15)  NOT NULL,
    DocumentDate    DATETIME     NOT NULL,
    DeliveryDate    DATETIME     NULL,
    ActualReceivedDate DATETIME  NULL,
    ApprovedDate    DATETIME     NULL,
    ReceiptNo       VARCHAR(45)  NULL,
    RefWithdrawal   VARCHAR(15)  NULL,
    PreparedBy      VARCHAR(15)  NOT NULL,
    Status          CHAR(1)      NOT NULL,
    Sent            TINYINT(1)   NOT NULL DEFAULT 0,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (ReceivingNo),
    KEY receivingsummary_SupplierCode (SupplierCode),
    KEY receivingsummary_SiteCode (SiteCode),
    KEY receivingsummary_PreparedBy (PreparedBy)
) ENGINE = InnoDB;

-- Must not get ReceiptNo, DocumentDate, PreparedBy, Status, SiteCode or SupplierCode columns.
CREATE TABLE receiving (
    ReceivingID     BIGINT       NOT NULL AUTO_INCREMENT,
    ReceivingNo     VARCHAR(15)  NOT NULL,
    ItemCode        VARCHAR(45)  NOT NULL,
    Seq             INT          NULL,
    ReceivedQuantity DOUBLE      NOT NULL DEFAULT 0,
    IssuedQuantity  DOUBLE       NOT NULL DEFAULT 0,
    Price           DOUBLE       NULL,
    CurrentMileage  DOUBLE       NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (ReceivingID),
    KEY receiving_ItemCode (ItemCode),
    CONSTRAINT fk_receiving_receivingsummary FOREIGN KEY (ReceivingNo)
        REFERENCES receivingsummary (ReceivingNo)
) ENGINE = InnoDB;

-- ---------------------------------------------------------------- withdrawals

CREATE TABLE withdrawalreturn (
    ReturnNo        VARCHAR(15)  NOT NULL,
    CustomerCode    VARCHAR(45)  NULL,
    ReturnDate      DATETIME     NOT NULL,
    PreparedBy      VARCHAR(15)  NULL,
    PreparedDate    DATETIME     NULL,
    ApprovedBy      VARCHAR(15)  NULL,
    ApprovedDate    DATETIME     NULL,
    Amount          DOUBLE       NOT NULL DEFAULT 0,
    Remarks         VARCHAR(45)  NULL,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (ReturnNo),
    KEY withdrawalreturn_CustomerCode (CustomerCode)
) ENGINE = InnoDB;

-- Must not get Amount, ItemCode or ReceivedQuantity columns.
CREATE TABLE withdrawalsummary (
    WithdrawalNo    VARCHAR(15)  NOT NULL,
    DocumentNo      VARCHAR(45)  NULL,
    GcNo            VARCHAR(255) NULL,
    DocumentDate    DATETIME     NOT NULL,
    DeliveryDate    DATETIME     NULL,
    ApprovedDate    DATETIME     NULL,
    Type            CHAR(1)      NOT NULL,
    Discount        FLOAT        NULL,
    Cash            DOUBLE       NULL,
    GcAmount        DOUBLE       NULL,
    EWT             TINYINT(1)   NOT NULL DEFAULT 0,
    Sent            TINYINT(1)   NOT NULL DEFAULT 0,
    Status          CHAR(1)      NOT NULL,
    TermCode        VARCHAR(15)  NOT NULL,
    ApprovedBy      VARCHAR(15)  NULL,
    PreparedBy      VARCHAR(15)  NOT NULL,
    CustomerCode    VARCHAR(45)  NULL,
    SiteCode        VARCHAR(15)  NOT NULL,
    Transferred     TINYINT(1)   NULL DEFAULT 0,
    TransferredTo   VARCHAR(100) NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (WithdrawalNo),
    KEY withdrawalsummary_CustomerCode (CustomerCode),
    KEY withdrawalsummary_SiteCode (SiteCode),
    KEY withdrawalsummary_TermCode (TermCode),
    KEY withdrawalsummary_DeliveryDate (DeliveryDate)
) ENGINE = InnoDB;

-- ReceivingID is not mapped by entity Withdrawal; it exists (always NULL) because the withdrawal
-- half of StockCardDialog filters on it, unqualified, when the stock card is opened for a receiving
-- lot instead of an item code.
CREATE TABLE withdrawal (
    WithdrawalID    BIGINT       NOT NULL AUTO_INCREMENT,
    WithdrawalNo    VARCHAR(15)  NOT NULL,
    ItemCode        VARCHAR(45)  NOT NULL,
    ReturnNo        VARCHAR(15)  NULL,
    Seq             INT          NULL,
    ReleasedQuantity DOUBLE      NOT NULL,
    ReceivedQuantity DOUBLE      NULL,
    ReturnQuantity  DOUBLE       NULL,
    VariancePercent FLOAT        NULL,
    Price           DOUBLE       NOT NULL,
    PaidAmount      DOUBLE       NOT NULL DEFAULT 0,
    Amount          DOUBLE       NOT NULL DEFAULT 0,
    ReceiptNo       VARCHAR(45)  NULL,
    Discount        DOUBLE       NULL,
    Discount2       DOUBLE       NULL,
    PromoPercentage FLOAT        NULL,
    ReceivingID     BIGINT       NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (WithdrawalID),
    KEY withdrawal_ItemCode (ItemCode),
    KEY withdrawal_ReturnNo (ReturnNo),
    CONSTRAINT fk_withdrawal_withdrawalsummary FOREIGN KEY (WithdrawalNo)
        REFERENCES withdrawalsummary (WithdrawalNo)
) ENGINE = InnoDB;

-- ---------------------------------------------------------------- payments and gift checks

CREATE TABLE paymentsummary (
    PaymentNo       VARCHAR(15)  NOT NULL,
    CustomerCode    VARCHAR(45)  NOT NULL,
    PaymentDate     DATETIME     NOT NULL,
    DocumentNo      VARCHAR(45)  NULL,
    PaymentType     CHAR(1)      NOT NULL,
    BankCode        VARCHAR(15)  NULL,
    CheckNo         VARCHAR(45)  NULL,
    DepositDate     DATETIME     NULL,
    PreparedBy      VARCHAR(15)  NOT NULL,
    PreparedDate    DATETIME     NOT NULL,
    ApprovedBy      VARCHAR(15)  NULL,
    ApprovedDate    DATETIME     NULL,
    Type            CHAR(1)      NOT NULL,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (PaymentNo),
    KEY paymentsummary_CustomerCode (CustomerCode),
    KEY paymentsummary_BankCode (BankCode)
) ENGINE = InnoDB;

-- WithdrawalID is not enforced: the syncs delete and re-send withdrawals by number.
CREATE TABLE payment (
    PaymentID       BIGINT       NOT NULL AUTO_INCREMENT,
    WithdrawalID    BIGINT       NOT NULL,
    PaymentNo       VARCHAR(15)  NOT NULL,
    PaidAmount      DOUBLE       NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (PaymentID),
    KEY payment_WithdrawalID (WithdrawalID),
    CONSTRAINT fk_payment_paymentsummary FOREIGN KEY (PaymentNo)
        REFERENCES paymentsummary (PaymentNo)
) ENGINE = InnoDB;

CREATE TABLE booklet (
    BookletNo       VARCHAR(15)  NOT NULL,
    DocumentType    CHAR(1)      NOT NULL,
    CompanyCode     VARCHAR(45)  NULL,
    FirstNum        INT          NULL,
    LastNum         INT          NULL,
    Value           DOUBLE       NULL,
    Missing         SMALLINT     NULL,
    Status          CHAR(1)      NOT NULL,
    ExpiryDate      DATETIME     NOT NULL,
    Description     VARCHAR(255) NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (BookletNo)
) ENGINE = InnoDB;

-- No audit columns (entity Bookletdetail has none). WithdrawalNo is cleared to NULL when a gift
-- check is released again, so it is nullable whatever the annotation says.
CREATE TABLE bookletdetail (
    BookletID       BIGINT       NOT NULL AUTO_INCREMENT,
    GcNo            INT          NULL,
    BookletNo       VARCHAR(15)  NULL,
    WithdrawalNo    VARCHAR(15)  NULL,
    PaymentNo       VARCHAR(15)  NULL,
    PRIMARY KEY (BookletID),
    KEY bookletdetail_GcNo (GcNo),
    KEY bookletdetail_WithdrawalNo (WithdrawalNo),
    KEY bookletdetail_PaymentNo (PaymentNo),
    CONSTRAINT fk_bookletdetail_booklet FOREIGN KEY (BookletNo)
        REFERENCES booklet (BookletNo)
) ENGINE = InnoDB;

-- ---------------------------------------------------------------- branch data, declared sales

CREATE TABLE branchdatasummary (
    BranchDataNo    VARCHAR(15)  NOT NULL,
    TransactionType VARCHAR(2)   NOT NULL,
    TransactionDate DATETIME     NOT NULL,
    PreparedDate    DATETIME     NOT NULL,
    ApprovedDate    DATETIME     NULL,
    Kilos           DOUBLE       NULL,
    Price           DOUBLE       NULL,
    Actual          DOUBLE       NULL,
    Remarks         VARCHAR(255) NULL,
    Status          CHAR(1)      NOT NULL,
    PreparedBy      VARCHAR(15)  NOT NULL,
    ApprovedBy      VARCHAR(15)  NULL,
    CustomerFrom    VARCHAR(45)  NULL,
    CustomerTo      VARCHAR(45)  NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (BranchDataNo)
) ENGINE = InnoDB;

CREATE TABLE branchdata (
    BranchDataID    BIGINT       NOT NULL AUTO_INCREMENT,
    BranchDataNo    VARCHAR(15)  NOT NULL,
    ItemCode        VARCHAR(45)  NOT NULL,
    ItemCode2       VARCHAR(45)  NOT NULL,
    Quantity        DOUBLE       NOT NULL,
    Price           DOUBLE       NOT NULL,
    Amount          DOUBLE       NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (BranchDataID),
    CONSTRAINT fk_branchdata_branchdatasummary FOREIGN KEY (BranchDataNo)
        REFERENCES branchdatasummary (BranchDataNo)
) ENGINE = InnoDB;

CREATE TABLE declaredsalessummary (
    DeclaredSalesNo VARCHAR(15)  NOT NULL,
    TransactionDate DATETIME     NOT NULL,
    SiteCode        VARCHAR(15)  NOT NULL,
    NoOfIssuedSales DOUBLE       NOT NULL,
    Amount          DOUBLE       NOT NULL,
    Status          CHAR(1)      NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (DeclaredSalesNo),
    KEY declaredsalessummary_SiteCode (SiteCode)
) ENGINE = InnoDB;

CREATE TABLE declaredsalesdetails (
    DeclaredSalesID BIGINT       NOT NULL AUTO_INCREMENT,
    DeclaredSalesNo VARCHAR(15)  NOT NULL,
    Date            DATETIME     NOT NULL,
    NoIssuedSales   DOUBLE       NOT NULL,
    Amount          DOUBLE       NOT NULL,
    CreatedID       VARCHAR(15)  NOT NULL,
    CreatedDate     DATETIME     NOT NULL,
    UpdatedID       VARCHAR(15)  NULL,
    UpdatedDate     DATETIME     NULL,
    PRIMARY KEY (DeclaredSalesID),
    CONSTRAINT fk_declaredsalesdetails_declaredsalessummary FOREIGN KEY (DeclaredSalesNo)
        REFERENCES declaredsalessummary (DeclaredSalesNo)
) ENGINE = InnoDB;

-- ---------------------------------------------------------------- native-only tables

-- Audit trail written by Utility.addLog and listed by the Customer Log form (AuditLogs).
CREATE TABLE log (
    LogID           BIGINT       NOT NULL AUTO_INCREMENT,
    LogDate         DATETIME     NOT NULL,
    Module          VARCHAR(45)  NULL,
    Action          VARCHAR(100) NULL,
    Field           VARCHAR(45)  NULL,
    PK              VARCHAR(45)  NULL,
    OldData         VARCHAR(255) NULL,
    NewData         VARCHAR(255) NULL,
    User            VARCHAR(15)  NULL,
    PRIMARY KEY (LogID),
    KEY log_LogDate (LogDate)
) ENGINE = InnoDB;

-- The single one-time PIN row that WithdrawalEntry checks and then replaces.
CREATE TABLE otp (
    OtpID           INT          NOT NULL,
    PRIMARY KEY (OtpID)
) ENGINE = InnoDB;

SET FOREIGN_KEY_CHECKS = 1;
