-- Rows the program reads before anyone could have created them. Loaded after schema.sql into both
-- databases (branch and central) by scripts/db.sh.
--
-- Login: user admin, password admin123 (group ADMIN, which holds every right the code checks),
-- stored as its salted hash (entity.User.hashPassword).

-- ---------------------------------------------------------------- site and settings

-- Site 01 is this installation's site on the branch database (system.SiteCode below).
INSERT INTO site (SiteCode, SiteName, CompanyName, Address1, Address2, TelephoneNo, EditPrice, Quota, Status, CreatedID, CreatedDate)
VALUES ('01', 'Main', 'Sample Trading', NULL, NULL, NULL, 0, NULL, 'A', 'admin', NOW());

-- The one settings row: the program version MainMDI.checkVer compares with its own (1.26), and the
-- site the branch belongs to.
INSERT INTO system (SystemID, Version, SiteCode) VALUES (1, '1.26', '01');

-- ---------------------------------------------------------------- access

INSERT INTO usergroup (GroupCode, GroupDesc, Status, CreatedID, CreatedDate)
VALUES ('ADMIN', 'Administrator', 'A', 'admin', NOW());

INSERT INTO user (UserCode, UserName, Password, GroupCode, Status, CreatedID, CreatedDate)
VALUES ('admin', 'Administrator', 'pbkdf2$600000$OYV9HE+eAznq43OVe055rw==$HTLa17isVFpnB4NZxJyk8LSQo1cFxo/LUn5paHvxLas=', 'ADMIN', 'A', 'admin', NOW());

-- Rights are "<title> - <action>". The title is the menu text of MainMDI without its "[n] "
-- shortcut prefix. "- View" enables the menu item (MainMDI.setMenuEnabled); "- Add", "- Edit" and
-- "- Delete" enable the buttons of the form it opens (BaseForm); the others are checked by name.
INSERT INTO accessright (GroupCode, Rights)
SELECT 'ADMIN', CONCAT(t.Title, a.Action)
  FROM (          SELECT 'Item' AS Title
        UNION ALL SELECT 'Item Group'
        UNION ALL SELECT 'Unit of Measure'
        UNION ALL SELECT 'Supplier'
        UNION ALL SELECT 'Customer'
        UNION ALL SELECT 'Reward Card Claim'
        UNION ALL SELECT 'Terms'
        UNION ALL SELECT 'GC'
        UNION ALL SELECT 'Issued Receipts'
        UNION ALL SELECT 'User Account'
        UNION ALL SELECT 'Access Group'
        UNION ALL SELECT 'Series'
        UNION ALL SELECT 'Site'
        UNION ALL SELECT 'Customer Log'
        UNION ALL SELECT 'Purchase Order'
        UNION ALL SELECT 'Receiving'
        UNION ALL SELECT 'Upload Receiving'
        UNION ALL SELECT 'Withdrawal'
        UNION ALL SELECT 'Repack'
        UNION ALL SELECT 'Purchases'
        UNION ALL SELECT 'Item Trend'
        UNION ALL SELECT 'Inventory'
        UNION ALL SELECT 'Inventory - All'
        UNION ALL SELECT 'Item Summary Report'
        UNION ALL SELECT 'Deliveries'
        UNION ALL SELECT 'Sales - Cost'
        UNION ALL SELECT 'Daily Sales'
        UNION ALL SELECT 'Daily Sales 2'
        UNION ALL SELECT 'Sales Monitoring'
        UNION ALL SELECT 'Customer Ranking'
        UNION ALL SELECT 'Sales Monitoring 2'
        UNION ALL SELECT 'Data Sync') AS t
 CROSS JOIN (     SELECT ' - View' AS Action
        UNION ALL SELECT ' - Add'
        UNION ALL SELECT ' - Edit'
        UNION ALL SELECT ' - Delete') AS a;

-- Rights checked by name (WithdrawalEntry, CustomerPanel), plus approve and print for the other
-- document forms.
INSERT INTO accessright (GroupCode, Rights) VALUES
    ('ADMIN', 'Withdrawal - Approve'),
    ('ADMIN', 'Withdrawal - Print'),
    ('ADMIN', 'Withdrawal - Edit Approved'),
    ('ADMIN', 'Withdrawal - Edit Customer'),
    ('ADMIN', 'Withdrawal - Transfer'),
    ('ADMIN', 'Customer - Edit Type'),
    ('ADMIN', 'Customer - Edit Status'),
    ('ADMIN', 'Purchase Order - Approve'),
    ('ADMIN', 'Purchase Order - Print'),
    ('ADMIN', 'Receiving - Approve'),
    ('ADMIN', 'Receiving - Print'),
    ('ADMIN', 'Repack - Approve'),
    ('ADMIN', 'Repack - Print');

-- ---------------------------------------------------------------- terms, customers, suppliers

-- ReferenceDate: 'T' = transaction date (see converter.ReferenceDateConverter).
INSERT INTO terms (TermCode, TermDesc, ReferenceDate, Status, CreatedID, CreatedDate) VALUES
    ('CASH',     'Cash',     'T', 'A', 'admin', NOW()),
    ('CARD',     'Card',     'T', 'A', 'admin', NOW()),
    ('POINTS',   'Points',   'T', 'A', 'admin', NOW()),
    ('TRANSFER', 'Transfer', 'T', 'A', 'admin', NOW());

-- C-0001 is the walk-in customer every new withdrawal starts with; it earns no points. C-0000 is
-- also left out of the points recomputation.
INSERT INTO customer (CustomerCode, CustomerName, Address, Type, Discount, CreditLimit, EWT, Status, CellphoneNo, cardLocation, CreatedID, CreatedDate) VALUES
    ('C-0000', 'Cash Sales', NULL, 'R', 0, NULL, 0, 'A', NULL, '01', 'admin', NOW()),
    ('C-0001', 'Walk-in',    NULL, 'R', 0, NULL, 0, 'A', NULL, '01', 'admin', NOW());

-- Customer codes continue from C-0001 as C-0002, C-0003, ... (prefix plus 4 digits).
INSERT INTO series (SeriesCode, SeriesDesc, LastSeries, SeriesLength, CreatedID, CreatedDate)
VALUES ('C-', 'Customer', 1, 6, 'admin', NOW());

-- Every site is also a supplier under its site code: a transfer names the sending site as the
-- supplier of the receiving it creates (Utility.findSupplierByCode).
INSERT INTO supplier (SupplierCode, SupplierName, Status, CreatedID, CreatedDate)
VALUES ('01', 'Main', 'A', 'admin', NOW());

-- ---------------------------------------------------------------- items

INSERT INTO unitofmeasure (UnitOfMeasureCode, UnitOfMeasureDesc, Status, CreatedID, CreatedDate)
VALUES ('PC', 'Piece', 'A', 'admin', NOW());

-- Not an inventory group, so PROMOS never counts as stock nor shows in the sale item list.
INSERT INTO itemgroup (ItemGroupCode, ItemGroupDesc, SeriesCode, Inventory, Status, CreatedID, CreatedDate)
VALUES ('PROMO', 'Promos', NULL, 0, 'A', 'admin', NOW());

-- The item that order-wide promo codes are attached to (WithdrawalEntry "Enter Promo").
INSERT INTO item (ItemCode, ItemDesc, ItemSpecs, Status, UseUnit, BuyUnit, ItemGroupCode, Discount, MinimumQty, Conversion, SellingPrice, CardPrice, Cost, CreatedID, CreatedDate)
VALUES ('PROMOS', 'Order Promo', NULL, 'A', 'PC', 'PC', 'PROMO', NULL, NULL, 1, 0, 0, 0, 'admin', NOW());

-- ---------------------------------------------------------------- one-time PIN

-- The single row WithdrawalEntry reads; the PIN is replaced each time it is used.
INSERT INTO otp (OtpID) VALUES (4821);
